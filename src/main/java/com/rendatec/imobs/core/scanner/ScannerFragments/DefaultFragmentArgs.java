/*
 * Holds the navigation arguments of DefaultFragment, a single String imagePath kept in a map.
 * fromBundle reads it from a Bundle, using "" when the key is missing and throwing when it is
 * present but null. toBundle writes it back the same way, and Builder collects a value and builds
 * a new instance from a copy of its map.
 */
package com.rendatec.imobs.core.scanner.ScannerFragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class DefaultFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private DefaultFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private DefaultFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static DefaultFragmentArgs fromBundle(@NonNull Bundle bundle) {
    DefaultFragmentArgs __result = new DefaultFragmentArgs();
    bundle.setClassLoader(DefaultFragmentArgs.class.getClassLoader());
    // A missing key falls back to "", which DefaultFragment's length test treats as no image.
    if (bundle.containsKey("imagePath")) {
      String imagePath;
      imagePath = bundle.getString("imagePath");
      if (imagePath == null) {
        throw new IllegalArgumentException("Argument \"imagePath\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("imagePath", imagePath);
    } else {
      __result.arguments.put("imagePath", "");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getImagePath() {
    return (String) arguments.get("imagePath");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("imagePath")) {
      String imagePath = (String) arguments.get("imagePath");
      __result.putString("imagePath", imagePath);
    } else {
      // Only reached for an instance whose map lacks the key, such as one built from an empty
      // Builder; the bundle then gets "" as well.
      __result.putString("imagePath", "");
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    DefaultFragmentArgs that = (DefaultFragmentArgs) object;
    // Two instances are equal when both have or both lack the key and the values match, with nulls
    // counting as equal.
    if (arguments.containsKey("imagePath") != that.arguments.containsKey("imagePath")) {
      return false;
    }
    if (getImagePath() != null ? !getImagePath().equals(that.getImagePath()) : that.getImagePath() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // The hash is 31 * 1 plus the value's hash, or 0 for null, so equal instances hash alike.
    result = 31 * result + (getImagePath() != null ? getImagePath().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "DefaultFragmentArgs{"
        + "imagePath=" + getImagePath()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(DefaultFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder() {
    }

    @NonNull
    public DefaultFragmentArgs build() {
      // The constructor copies the builder's map, so setting a new path on the builder later
      // leaves built instances unchanged.
      DefaultFragmentArgs result = new DefaultFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setImagePath(@NonNull String imagePath) {
      if (imagePath == null) {
        throw new IllegalArgumentException("Argument \"imagePath\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("imagePath", imagePath);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getImagePath() {
      return (String) arguments.get("imagePath");
    }
  }
}

// Stand-in for ksoap2-android's org.ksoap2.serialization.PropertyInfo: a named parameter of a
// SoapObject.
package org.ksoap2.serialization;

public class PropertyInfo {
    public String name;
    public String namespace;
    public Object value;
    public Object type = String.class;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }
}

// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject: an element with named
// children. As in ksoap2, an empty reply element reads as a SoapObject named "anyType" whose text
// is "anyType{}".
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName(name);
        propertyInfo.setValue(value);
        propertyInfo.setType(value == null ? String.class : value.getClass());
        return addProperty(propertyInfo);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    public PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    public boolean hasProperty(String name) {
        return find(name) != null;
    }

    public Object getProperty(String name) {
        PropertyInfo propertyInfo = find(name);
        if (propertyInfo == null)
            throw new RuntimeException("illegal property: " + name);
        return propertyInfo.getValue();
    }

    private PropertyInfo find(String name) {
        for (PropertyInfo propertyInfo : properties) {
            if (name.equals(propertyInfo.getName()))
                return propertyInfo;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append("{");
        for (PropertyInfo propertyInfo : properties)
            text.append(propertyInfo.getName()).append("=").append(propertyInfo.getValue()).append("; ");
        return text.append("}").toString();
    }
}

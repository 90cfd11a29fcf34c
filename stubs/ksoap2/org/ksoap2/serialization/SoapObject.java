// Stand-in for the ksoap2 library (not served by any registry): a small SOAP 1.1 client with only the members this app calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP method call: its namespace, name and named text properties in insertion order.
 */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<String>();
    private final List<String> propertyValues = new ArrayList<String>();

    /** Creates a call of method {@code name} in {@code namespace}. */
    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Appends a property; the value is sent as String.valueOf(value). */
    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(String.valueOf(value));
        return this;
    }

    String getNamespace() {
        return namespace;
    }

    String getName() {
        return name;
    }

    int getPropertyCount() {
        return propertyNames.size();
    }

    String getPropertyName(int i) {
        return propertyNames.get(i);
    }

    String getPropertyValue(int i) {
        return propertyValues.get(i);
    }
}

package com.solrator.toolkit.capi;

/** The name and type of a cryptographic service provider. */
public class ProviderInfo {

    private String name;
    private ProviderType type;

    public ProviderInfo() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(ProviderType type) {
        this.type = type;
    }

    public String getProviderName() {
        return name;
    }

    public ProviderType getProviderType() {
        return type;
    }

    public String toString() {
        // Unset fields print as "null", so a new object gives "null null".
        return name + " " + type;
    }
}

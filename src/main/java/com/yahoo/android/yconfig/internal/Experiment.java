/*
 * Models one experiment as a map of variants keyed by variant name, plus an assigned variant name
 * and an optional overridden one. getActiveVariant decides which variant is in effect: an override
 * beats the assignment, and VARIANT_NAME_NONE forces none. compareTo, equals and
 * getActiveVariantName all build on that result. As a consequence, two experiments compare equal
 * whenever their active variant names match, whatever their own names are.
 */
package com.yahoo.android.yconfig.internal;

import java.util.HashMap;
import java.util.Map;

public class Experiment implements Comparable<Experiment> {

    public static final String EXPERIMENT_NAME_DEFAULT = "default";

    /**
     * A "variant name" for the absence of any valid variant
     */
    public static final String VARIANT_NAME_NONE = "___none___";

    private String assignedVariantName;


    public String name;

    private String overriddenVariantName;

    private Map<String, Variant> variants = new HashMap<>();

    public Experiment() {

    }

    /**
     * Orders by active variant name with null first; for example, an experiment with no active
     * variant against one whose active variant is "b" returns -1, and two with none return 0.
     */
    @Override
    public int compareTo(Experiment compareTo) {
        String thisVariantName = null;
        String otherVariantName = null;

        thisVariantName = this.getActiveVariantName();
        otherVariantName = compareTo.getActiveVariantName();

        if ((thisVariantName == null) ^ (otherVariantName == null)) {
            return thisVariantName == null ? -1 : 1;
        }

        if (thisVariantName == null && otherVariantName == null) {
            return 0;
        }

        return thisVariantName.compareTo(otherVariantName);
    }

    /**
     * Variants are keyed by their name, so adding one whose name is already stored replaces the
     * earlier one.
     */
    public void add(Variant variant) {
        variants.put(variant.name, variant);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (Experiment.class != obj.getClass()) {
            return false;
        }

        Experiment rhs = (Experiment) obj;
        return this.compareTo(rhs) == 0;
    }

    /**
     * An override that names no stored variant yields null rather than falling back to the
     * assigned variant.
     */
    public Variant getActiveVariant() {
        if (this.getOverriddenVariantName() != null) {
            if (this.getOverriddenVariantName().equals(VARIANT_NAME_NONE)) {
                return null;
            }
            return variants.get(this.getOverriddenVariantName());
        }

        if (this.getAssignedVariantName() != null) {
            return variants.get(this.getAssignedVariantName());
        }

        return null;
    }

    public String getActiveVariantName() {
        Variant activeVariant = getActiveVariant();
        if (activeVariant != null) {
            return activeVariant.name;
        }

        return null;
    }

    public String getAssignedVariantName() {
        return assignedVariantName;
    }

    public String getName() {
        return name;
    }

    public String getOverriddenVariantName() {
        return overriddenVariantName;
    }

    public Variant getVariantByName(String variantName) {
        return variants.get(variantName);
    }

    public Map<String, Variant> getVariants() {
        return variants;
    }

    public void setAssignedVariantName(String name) {
        assignedVariantName = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOverriddenVariantName(String name) {
        overriddenVariantName = name;
    }

    public void setVariantList(Map<String, Variant> variants) {
        this.variants = variants;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{name=");
        sb.append(this.name);
        sb.append(", variants=");
        sb.append(this.variants.toString());
        sb.append(", assigned=");
        sb.append(this.assignedVariantName);
        sb.append(", overridden=");
        sb.append(this.overriddenVariantName);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Copies the fields but shares the same variants map instance with that, so variants added to
     * either experiment are seen by both.
     */
    public Experiment(Experiment that) {
        this.name = that.name;
        this.variants = that.variants;
        this.assignedVariantName = that.assignedVariantName;
        this.overriddenVariantName = that.overriddenVariantName;
    }

}

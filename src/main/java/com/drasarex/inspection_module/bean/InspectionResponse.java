/*
 * Carries a list of InspectRecord objects; the field is public, so it can be used with or without
 * the accessors.
 */
package com.drasarex.inspection_module.bean;

import java.util.List;

public class InspectionResponse {
    public List<InspectRecord> records;

    public List<InspectRecord> getRecords() {
        return records;
    }

    public void setRecords(List<InspectRecord> records) {
        this.records = records;
    }
}

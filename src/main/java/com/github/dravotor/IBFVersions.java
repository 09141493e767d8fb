package com.github.dravotor;

import java.io.IOException;

public class IBFVersions {

    private Version ibfVersion;
    private Version engVersion;
    private String vendorId;
    private String productId;

    /**
     * Decode the version record.
     * It contains the IBF version, the engineering version, the vendor id and the product id.
     */
    public IBFVersions(IBFRecord record) throws IOException {

        // Field order is fixed: IBF version, engineering version, then 8-byte vendor and product
        // ids. All four read from one shared iterator.
        IBFRecord.Iterator iterator = record.iterator();

        this.ibfVersion = new IBFVersion(iterator);
        this.engVersion = new IBFVersion(iterator);
        this.vendorId = iterator.nextString(8);
        this.productId = iterator.nextString(8);
    }

    public Version engVersion() {

        return engVersion;
    }

    public Version ibfVersion() {

        return ibfVersion;
    }

    public String productId() {

        return productId;
    }

    public String vendorId() {

        return vendorId;
    }
}

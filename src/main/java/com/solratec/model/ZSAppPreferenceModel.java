/*
 * Plain holder for three preference values: an opened flag, a package number and an annotation.
 * They are set and read through getters and setters with no checks or derived values, and both
 * strings start as null.
 */
package com.solratec.model;

public class ZSAppPreferenceModel {

    private boolean mOpenedFlag;
    private String mPackageNo;
    private String mAnnotation;

    public boolean isOpenedFlag() {
        return this.mOpenedFlag;
    }

    public void setOpenedFlag(boolean mOpenedFlag) {
        this.mOpenedFlag = mOpenedFlag;
    }

    public String getPackageNo() {
        return mPackageNo;
    }

    public void setPackageNo(String mPackageNo) {
        this.mPackageNo = mPackageNo;
    }

    public String getAnnotation() {
        return mAnnotation;
    }

    public void setAnnotation(String mAnnotation) {
        this.mAnnotation = mAnnotation;
    }
}

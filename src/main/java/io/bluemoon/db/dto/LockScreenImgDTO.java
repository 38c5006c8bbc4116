/*
 * Pairs a lock-screen image file name with its role, BG (0) or Pivot (1), exposed through getters
 * and setters.
 */
package io.bluemoon.db.dto;

public class LockScreenImgDTO {
    public enum LsImgType{
        BG(0), Pivot(1);

        public int value;

        LsImgType(int value) {
            this.value = value;
        }
    }

    private LsImgType lsImgType;
    private String filename;

    /**
     * Leaves type and file name null until the setters are called.
     */
    public  LockScreenImgDTO(){

    }

    public  LockScreenImgDTO(LsImgType type, String filename){
        this.lsImgType = type;
        this.filename = filename;
    }

    public LsImgType getLsImgType() {
        return lsImgType;
    }

    public void setLsImgType(LsImgType lsImgType) {
        this.lsImgType = lsImgType;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    @Override
    public String toString() {
        return "LockScreenImgDTO [lsImgType=" + lsImgType + ", filename="
                + filename + "]";
    }
}

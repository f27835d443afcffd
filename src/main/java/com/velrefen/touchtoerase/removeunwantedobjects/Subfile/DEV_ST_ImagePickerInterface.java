package com.velrefen.touchtoerase.removeunwantedobjects.Subfile;

public abstract interface DEV_ST_ImagePickerInterface {


    /**
     * Arguments are the file path, an orientation string (may be null), and a PICK_SOURCE_*
     * constant.
     */
    public abstract void onPicturePicked(String paramString1, String paramString2, int paramInt);

    public abstract void onErrorWhilePick(String paramString);

    public abstract void onStartPickFromCameraError(String paramString);

}

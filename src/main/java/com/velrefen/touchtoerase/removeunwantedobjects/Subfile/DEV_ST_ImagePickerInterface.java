/*
 * Callbacks DEV_ST_ImagePicker uses to deliver a picked image's path, orientation and source, or
 * an error message.
 */
package com.velrefen.touchtoerase.removeunwantedobjects.Subfile;

public interface DEV_ST_ImagePickerInterface {


    void onPicturePicked(String picpath, String picorient, int picsource);

    void onErrorWhilePick(String message);

    void onStartPickFromCameraError(String message);

}

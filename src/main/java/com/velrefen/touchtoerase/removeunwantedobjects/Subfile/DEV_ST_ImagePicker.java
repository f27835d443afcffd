/*
 * Turns a gallery pick or a camera capture into a file path and an orientation string and reports
 * them to a caller that is both the listener and the Activity. SetImagePickerListener must run
 * first, since every other method uses the two fields it sets. StartPickFromCamera names a temp
 * file, inserts a MediaStore row and launches the capture. The activity's result handler is then
 * expected to call PickImageFromCamera on this same instance, which reads that file and that row.
 * Every outcome goes to onPicturePicked with a source code, or to one of the two error callbacks.
 */
package com.velrefen.touchtoerase.removeunwantedobjects.Subfile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.velrefen.touchtoerase.removeunwantedobjects.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import static com.velrefen.touchtoerase.removeunwantedobjects.Activity.DEV_ST_TouchRetouchActivity.TOUCHRETOUCH_FOLDER;

public class DEV_ST_ImagePicker {

    /**
     * Request codes for startActivityForResult; the camera launch below uses PICK_IMAGE_CAMERA.
     */
    public static final int PICK_IMAGE_REQUEST = 301;
    public static final int PICK_IMAGE_CAMERA = 303;

    /**
     * Third argument of onPicturePicked: LIBRARY for a gallery file path, CAMERA for any camera
     * result, PICASA for a bitmap re-saved from a Uri that has no file path.
     */
    public static final int PICK_SOURCE_LIBRARY = 701;
    public static final int PICK_SOURCE_CAMERA = 702;
    public static final int PICK_SOURCE_PICASA = 703;


    /**
     * MediaStore row created by StartPickFromCamera; PickImageFromCamera reads it back when the
     * result intent carries no data Uri.
     */
    private Uri mCapturedImageURI;
    Activity m_Activity;
    DEV_ST_ImagePickerInterface m_pickerCaller;

    /**
     * Set only by StartPickFromCamera, so calling PickImageFromCamera before it throws
     * NullPointerException at m_photo.exists().
     */
    File m_photo;

    /**
     * The listener is cast to Activity, so passing anything else throws ClassCastException.
     */
    public void SetImagePickerListener(DEV_ST_ImagePickerInterface on_pick_listener)
    {
        m_pickerCaller = on_pick_listener;
        m_Activity = (Activity)on_pick_listener;
    }

    public void PickImageFromGallery(Uri picture_uri)
    {
        DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "Activity.RESULT_OK");
        DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "uri = " + picture_uri.toString());

        // The Uri must be non-null, since the log call above already dereferences it.
        if(picture_uri.equals(Uri.EMPTY))
        {
            m_pickerCaller.onErrorWhilePick(m_Activity.getString(R.string.text_error));
            return;
        }

        // Orientation is read before the path is resolved but is passed on only in the file-path
        // branch; the re-saved branch reports null.
        String orientation = DEV_ST_SystemOperations.GetOrientationFromUri(picture_uri, m_Activity);
        DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "Got the orientation");
        String real_path_picture = DEV_ST_SystemOperations.getPathFromUri(picture_uri, m_Activity);
        DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "Got the path!!! = " + real_path_picture);

        // No file path exists for this Uri, so the bitmap is decoded through MediaStore and
        // re-encoded as JPEG (quality 100) into a fixed temp name. Each such pick overwrites the
        // previous share_t.jpg. It is reported with a null orientation as PICK_SOURCE_PICASA. An IO
        // exception is logged and reported as an error.
        if(real_path_picture == null)
        {
            try
            {
                // Decodes the whole image at full size into memory.
                Bitmap bmp = MediaStore.Images.Media.getBitmap(m_Activity.getContentResolver(), picture_uri);
                if(bmp == null)
                {
                    DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "bmp = null");
                    m_pickerCaller.onErrorWhilePick(m_Activity.getString(R.string.text_error));
                    return;
                }

                DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "bmp w = " + bmp.getWidth() + ", h = " + bmp.getHeight());

                String saved_path = DEV_ST_SystemOperations.GetTempFolderPath() + File.separator + "share_t.jpg";
                FileOutputStream out = new FileOutputStream(saved_path);

                boolean res = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // A failed compress is reported as an error.
                if(res == false)
                {
                    DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "haven't saved");
                    m_pickerCaller.onErrorWhilePick(m_Activity.getString(R.string.text_error));
                    return;
                }

                m_pickerCaller.onPicturePicked(saved_path,null,PICK_SOURCE_PICASA);
            }
            catch(FileNotFoundException e)
            {
                DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "FileNotFoundException");
                e.printStackTrace();
                m_pickerCaller.onErrorWhilePick(m_Activity.getString(R.string.text_error));
                return;
            }

            catch (IOException e) {
                DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "IOException");
                e.printStackTrace();
                m_pickerCaller.onErrorWhilePick(m_Activity.getString(R.string.text_error));
                return;
            }
            return;
        }

        // A bounds-only decode allocates no pixels and only fills outMimeType and the size.
        // outMimeType stays null when the file can't be decoded as an image, which is the check
        // used here to reject unreadable files.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(real_path_picture, options);
        if(options.outMimeType == null)
        {
            m_pickerCaller.onErrorWhilePick(m_Activity.getString(R.string.text_error));
        }
        else
        {
            m_pickerCaller.onPicturePicked(real_path_picture, orientation, PICK_SOURCE_LIBRARY);
        }
    }

    public void PickImageFromCamera(Intent pick_image_intent)
    {
        // StartPickFromCamera only names this file, so it exists only if the camera app wrote to
        // that path, as the HTC branch asks. Orientation comes from the intent's Uri, or from a
        // null Uri when there is no intent.
        if(m_photo.exists())
        {
            DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "m_photo exists... " + m_photo.getAbsolutePath());
            m_pickerCaller.onPicturePicked(m_photo.getAbsolutePath(), DEV_ST_SystemOperations.getImageOrientation(pick_image_intent == null ? null : pick_image_intent.getData(),m_Activity), PICK_SOURCE_CAMERA);
        }
        else
        {
            DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "m_photo doesn't exist... take data");
            // With no result intent, or one without a data Uri, falls back to the MediaStore row
            // inserted in StartPickFromCamera. Orientation stays "0" if EXIF can't be read.
            if(pick_image_intent == null || pick_image_intent.getData() == null)
            {
                DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "It's a motorola Xoom gues");
                // Resolves the file path of the row inserted before the capture; the gallery
                // orientation of that row is combined with EXIF below.
                String path_for_picture = DEV_ST_SystemOperations.getPathFromUri(mCapturedImageURI, m_Activity);
                DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "path for picture is = " + path_for_picture);
                String gallery_orient = DEV_ST_SystemOperations.getImageOrientation(mCapturedImageURI,m_Activity);
                String orient = "0";
                try
                {
                    ExifInterface exif = new ExifInterface(path_for_picture);
                    String orient_str = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "exif attr = " + orient_str);
                    // The EXIF tag and the gallery value are merged by GetOrientFromExifAttr; an
                    // IOException leaves orient at "0".
                    orient = DEV_ST_SystemOperations.GetOrientFromExifAttr(orient_str, gallery_orient);
                } catch (IOException e) {
                }
                m_pickerCaller.onPicturePicked(path_for_picture, orient,PICK_SOURCE_CAMERA);
            }
            else
            {
                DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "no one variant has been chosed");
                Uri selectedImage = pick_image_intent.getData();
                try
                {
                    String realPath = DEV_ST_SystemOperations.getPathFromUri(selectedImage,m_Activity);
                    String orient = DEV_ST_SystemOperations.getImageOrientation(selectedImage,m_Activity);
                    DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "orient = " + orient);

                    DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "realPath = " + realPath);
                    // A null realPath makes new File throw NullPointerException, which the catch
                    // below reports as a pick error.
                    File ph = new File(realPath);
                    if(ph.exists())
                    {
                        m_pickerCaller.onPicturePicked(ph.getAbsolutePath(),orient,PICK_SOURCE_CAMERA);
                    }
                    else
                    {
                        DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "file not exist, can't load photo file");
                        m_pickerCaller.onErrorWhilePick(m_Activity.getString(R.string.text_error));
                    }
                }
                catch(Exception e)
                {
                    m_pickerCaller.onErrorWhilePick(m_Activity.getString(R.string.text_error));
                }
            }
        }
    }

    public void StartPickFromCamera()
    {
        try
        {
            DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "OnCameraSelected");
            // The current time in milliseconds makes each call's name new, so the delete below
            // runs only if a file with that exact name is already there.
            m_photo = new File(DEV_ST_SystemOperations.GetTempFolderPath(), "camera_temp_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
            if (m_photo.exists())
            {
                DeletePhotoFile(m_photo);
            }

            DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "m_photo init");

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, m_photo.getName());
            // insert can return null. The toString in the next log then throws
            // NullPointerException, which the general catch reports through
            // onStartPickFromCameraError.
            mCapturedImageURI = m_Activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);

            DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "mCapturedImageURI = " + mCapturedImageURI.toString());
            DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "m_photo.getAbsolutePath() = " + m_photo.getAbsolutePath());

            Intent pickImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


            // On HTC devices EXTRA_OUTPUT gets the absolute path as a String; elsewhere it gets
            // the MediaStore Uri, so there the camera writes into the row and not into m_photo.
            if(DEV_ST_SystemOperations.IsHtc())
            {
                DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "Device is htc");
                pickImage.putExtra(MediaStore.EXTRA_OUTPUT, m_photo.getAbsolutePath());
            }
            else
            {
                DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "Device is not htc");
                pickImage.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            }
            DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "Start activity for result");
            // The result arrives in the activity's onActivityResult under PICK_IMAGE_CAMERA. It
            // must reach PickImageFromCamera on this instance, since m_photo and mCapturedImageURI
            // live only here.
            m_Activity.startActivityForResult(pickImage,PICK_IMAGE_CAMERA);
        }
        catch(UnsupportedOperationException e)
        {
            m_pickerCaller.onStartPickFromCameraError(m_Activity.getString(R.string.text_error));
        }
        catch(Exception e)
        {
            m_pickerCaller.onStartPickFromCameraError(m_Activity.getString(R.string.text_error));
        }
    }

    /**
     * A failed delete is only logged, and the capture goes ahead with the same file name.
     */
    private void DeletePhotoFile(File photo) {
        boolean deleted = photo.delete();
        if (!deleted) {
            Log.e(TOUCHRETOUCH_FOLDER, "Can't delete temp photo file!");
        }
    }


}

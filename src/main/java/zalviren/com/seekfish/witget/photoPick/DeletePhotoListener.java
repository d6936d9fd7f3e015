/*
 * Callback with a single method that takes the position of a picture to delete.
 */
package zalviren.com.seekfish.witget.photoPick;

public interface DeletePhotoListener {
    void deletePictureFromDialog(int position);
}

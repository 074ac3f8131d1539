/*
 * Single-method callback that hands the implementer a picture path string.
 */
package cn.pelsanex.core.ui.listener;

public interface IMediaPicturesListener {
    public void mediaPicturePath(String picturePath);
}

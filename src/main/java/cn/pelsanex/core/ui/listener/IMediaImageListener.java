/*
 * Single-method callback that hands the implementer an image path string.
 */
package cn.pelsanex.core.ui.listener;

public interface IMediaImageListener {
    public void mediaImagePath(String imagePath);
}

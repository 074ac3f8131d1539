/*
 * Single-method callback that hands the implementer a video path string.
 */
package cn.pelsanex.core.ui.listener;

public interface IMediaVideoListener {
    public void mediaVideoPath(String videoPath);
}

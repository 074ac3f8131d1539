/*
 * Single-method callback that hands the implementer a sound-record path string.
 */
package cn.pelsanex.core.ui.listener;

public interface IMediaSoundRecordListener {
    public void mediaSoundRecordPath(String soundRecord);
}

package cn.pelsanex.core.ui.listener;

/**
 * 手机扫瞄插口
 */
public interface IMediaScannerListener {
    /**
     * 手机扫瞄路径
     *
     * @param path
     */
    public void mediaScannerResult(String path);
}

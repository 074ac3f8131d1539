package com.yahoo.hkdeals.ui.deals;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.image.UniversalDisplayOptions;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.ui.widget.photoView.PhotoView;
import com.yahoo.hkdeals.utils.Thumbnail;

import java.io.File;

public class ImageReaderActivity extends Activity {

    class PendingTask implements Runnable {
        @Override
        public void run() {
        }
    }

    private Handler handler;
    private PendingTask pendingTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.imagereader_activity);

        PhotoView imgView = findViewById(R.id.pic_viewer_img);

        String img = this.getIntent().getStringExtra("img");
        if (img != null) {
            try {
                if (img.length() > 0) {
                    if (img.startsWith("file://")) {
                        String path = img.substring("file://".length());
                        File file = new File(path);
                        // If the file does not exist, nothing is loaded and the view stays empty.
                        if (file.exists()) {
                            imgView.setImageBitmap(Thumbnail.getBitmap(path, 480, 800));
                        }
                    } else {
                        Lg.print("webber", "加載圖片：" + img);
                        UniversalImageLoad.getInstance().displayImage(img, imgView, UniversalDisplayOptions.createDefultWebOption());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        findViewById(R.id.imgreader_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        cancelPendingTask();
    }

    private void cancelPendingTask() {
        if (handler != null && pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
    }
}

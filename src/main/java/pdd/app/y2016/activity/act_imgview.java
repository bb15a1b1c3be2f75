/*
 * Shows one image from the app assets sized to the display, with a button that opens an
 * error-report dialog for that image. The asset path comes from the intent's "file" extra on first
 * start or from saved state after recreation, and it is saved again before the activity is
 * destroyed.
 */
package pdd.app.y2016.activity;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import pdd.app.y2016.free.R;

import ui.FontScale;
import ui.RateDialog;

public class act_imgview extends Activity {
    String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString("file");
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
                fileName = extras.getString("file");
        }

        setContentView(R.layout.act_imgview);

        ImageView imgView = findViewById(R.id.imageView);

        TextView btnError = findViewById(R.id.btn_error);
        btnError.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                FontScale.getScaledDimension(this, R.dimen.txt_10sp));

        btnError.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RateDialog dialog = new RateDialog();
                // The report id is the path without "pdd/" and ".jpg": for example "pdd/12_3.jpg"
                // becomes "12_3".
                String qext = fileName.replace("pdd/", "").replace(".jpg", "");
                dialog.showErrorReportDialog(act_imgview.this, qext);
            }
        });

        AssetManager am = getAssets();
        // try-with-resources closes the asset stream; if opening or reading fails, the stack trace
        // is printed and the view stays empty.
        try (InputStream stream = am.open(fileName)) {
            Drawable d = Drawable.createFromStream(stream, null);
            imgView.setImageDrawable(d);

            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();

            // Width and height are set directly on the existing layout params, matching the
            // display size.
            imgView.getLayoutParams().width = width;
            imgView.getLayoutParams().height = height;

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("file", fileName);
        super.onSaveInstanceState(outState);
    }

}

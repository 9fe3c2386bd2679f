/*
 * Shows the terms text from the term string resource in a scrollable TextView. The back area
 * finishes the screen with RESULT_CANCELED, so a caller waiting for a result never receives OK
 * from here.
 */
package in.galbeza.yhjf;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class TermActivity extends TDActivity {

    private TextView content;
    private View backImage ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.term);

        backImage = findViewById(R.id.leftLayout);
        backImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The result is set before finish so the caller gets it in onActivityResult.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        content = (TextView) findViewById(R.id.content);
        // Lets the TextView scroll itself when the text is longer than the view, without a
        // ScrollView.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());// 设置可滚动
        content.setFocusable(false);
        content.setDrawingCacheEnabled(true);
        content.setText(R.string.term);
    }

}

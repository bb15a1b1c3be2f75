/*
 * Builds the shared question screen that subclasses extend. onCreate reads the position and a
 * Question from the arguments, and caches five colors in static fields shared by every instance. A
 * subclass calls buildContent from onCreateView. It inflates the layout, shows the question text
 * and loads an asset image named from the question's type and mode bytes. It then adds one
 * clickable row per option. Rows carry their 1-based number as a string tag and the next and help
 * buttons carry "btn", so a subclass's onClick can tell them apart. onCreate must run before
 * buildContent, which reads question and the two indexes.
 */
package quiz;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import pdd.app.y2016.activity.act_imgview;

import pdd.app.y2016.elements.Question;

import pdd.app.y2016.free.R;

import ui.FontScale;

public class QuestionFragment extends Fragment implements View.OnClickListener {
    /**
     * Set from question.getType() and getMode() in onCreate; together they form the image file
     * name.
     */
    byte ticketIndex;
    byte questionIndex;
    Question question;
    int position;
    TextView nextButton;
    TextView helpButton;
    /**
     * Set by buildContent; subclasses look up answer rows in it by tag.
     */
    protected View rootView;
    /**
     * Static, so one value is shared by all instances and rewritten by each onCreate that has a
     * host activity; each stays 0 until then.
     */
    static int whiteColor = 0;
    static int greyColor = 0;
    static int hiddenColor = 0;
    static int rightColor = 0;
    static int wrongColor = 0;
    private TextView questionTextView;
    private ImageView imageView;

    /**
     * Fills one inflated answer row. The number cell and text are sized through FontScale, the
     * number cell shows i, and the row gets i as its tag so clicks and findViewWithTag can find
     * it.
     */
    private void addAnswerRow(View view, LinearLayout linearLayout, int i, String answerText) {
        RelativeLayout row = view.findViewById(R.id.row_answer);
        row.setMinimumHeight(FontScale.getScaledPixelSize(getContext(), R.dimen.txt_number_size));
        row.setBackground(getResources().getDrawable(R.drawable.answ_state));
        TextView textview = view.findViewById(R.id.txt_number);
        textview.setWidth(FontScale.getScaledPixelSize(getContext(), R.dimen.txt_number_size));
        textview.setMinimumHeight(FontScale.getScaledPixelSize(getContext(), R.dimen.txt_number_size));
        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScale.getScaledDimension(getContext(), R.dimen.txt_18sp));
        textview.setText(String.valueOf(i));
        TextView answerTextView = view.findViewById(R.id.txt_answer);
        answerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScale.getScaledDimension(getContext(), R.dimen.txt_12sp));
        answerTextView.setMinimumHeight(FontScale.getScaledPixelSize(getContext(), R.dimen.txt_number_size));
        answerTextView.setText(answerText);

        // After the first layout pass the number cell takes the answer text's measured height, so
        // both columns line up; the listener removes itself so this runs once.
        answerTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = answerTextView.getHeight();
                textview.setHeight(height);
                answerTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        ((TextView) view.findViewById(R.id.txt_check)).setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScale.getScaledDimension(getContext(), R.dimen.txt_10sp));
        linearLayout.addView(view);

        // The same decimal string that subclasses parse with Integer.parseInt and look up with
        // findViewWithTag.
        row.setTag(String.valueOf(i));
        row.setOnClickListener(this);
    }

    void buildContent(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        rootView = layoutInflater.inflate(R.layout.frg_base, viewGroup, false);
        questionTextView = rootView.findViewById(R.id.txt_question);
        questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScale.getScaledDimension(getContext(), R.dimen.txt_14sp));
        questionTextView.setText(question.getText());
        imageView = rootView.findViewById(R.id.img_question);
        // Each index is padded to at least two digits, and the question part is 1-based. For
        // example, ticketIndex 3 and questionIndex 4 give "pdd/0305.jpg".
        DecimalFormat fileIndexFormat = new DecimalFormat("##00");
        String imagePath = "pdd/"+ fileIndexFormat.format(ticketIndex) + fileIndexFormat.format(questionIndex + 1) + ".jpg";

        // The viewer activity receives the asset path, not the loaded image.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), act_imgview.class);
                intent.putExtra("file", imagePath);
                startActivity(intent);
            }
        });

        Context context = getActivity();
        // Without a host activity no asset is read and the image view stays empty.
        if (context != null) {
            AssetManager assetManager = context.getAssets();
            try {
                int linePadding = (int) getResources().getDimension(R.dimen.line_padding);
                int layoutPadding = (int) getResources().getDimension(R.dimen.layout_padding);
                int smallPadding = (int) getResources().getDimension(R.dimen.small_padding);

                InputStream resourceStream = assetManager.open(imagePath);
                Drawable drawable = Drawable.createFromStream(resourceStream, null);
                resourceStream.close();
                imageView.setImageDrawable(drawable);
                imageView.setPadding(0, linePadding, 0, 0);

                // All sizes here are pixels. The width is the display width minus both side
                // paddings: a 1080 px display with small padding 8 and layout padding 16 gives
                // 1080 - 48 = 1032. The height is that width times the pic_ratio float plus the
                // top padding, so ratio 0.5 and line padding 4 give 516 + 4 = 520.
                int imageWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth() - 2 * (smallPadding + layoutPadding);
                TypedValue ratioReference = new TypedValue();
                getResources().getValue(R.dimen.pic_ratio, ratioReference, true);
                int imageHeight = (int) (imageWidth * ratioReference.getFloat()) + linePadding;

                imageView.getLayoutParams().width = imageWidth;
                imageView.getLayoutParams().height = imageHeight;
            } catch (IOException ex) {
                Log.d("PDD", "No img");
            }
        }

        LinearLayout answersLayout = rootView.findViewById(R.id.lst_answers);
        ArrayList options = question.getOptions();
        int n = options.size();
        int index = 0;
        int answerNumber = 0;
        // Options are numbered from 1 in list order; an empty list adds no rows.
        while (index < n) {
            String optionText = (String) options.get(index++);
            answerNumber++;
            // Inflated with a null parent; addAnswerRow then adds the row to the answers list.
            View answerRow = layoutInflater.inflate(R.layout.row_answer, null);
            addAnswerRow(answerRow, answersLayout, answerNumber, optionText);
        }

        nextButton = rootView.findViewById(R.id.txt_next);
        nextButton.setTag("btn");
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScale.getScaledDimension(getContext(), R.dimen.txt_18sp));
        nextButton.setOnClickListener(this);

        // Only the tag and text size are set here; this method gives the help button no click
        // listener.
        helpButton = rootView.findViewById(R.id.txt_help);
        helpButton.setTag("btn");
        helpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScale.getScaledDimension(getContext(), R.dimen.txt_18sp));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colors come from the host; without one the static fields keep whatever values they
        // already hold.
        FragmentActivity host = getActivity();
        if (host != null) {
            whiteColor = ContextCompat.getColor(host, R.color.WHITE);
            greyColor = ContextCompat.getColor(host, R.color.GREY);
            hiddenColor = ContextCompat.getColor(host, R.color.HIDDEN);
            rightColor = ContextCompat.getColor(host, R.color.RIGHT);
            wrongColor = ContextCompat.getColor(host, R.color.WRONG);
        }
        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("position");
            question = args.getParcelable("question");
            // The two indexes stay 0 when the arguments hold no question.
            if (question != null) {
                ticketIndex = question.getType();
                questionIndex = question.getMode();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the drawable when the view is torn down. imageView is set only by buildContent, so
        // a subclass's onCreateView must have called it.
        imageView.setImageDrawable(null);
    }

    /**
     * A no-op here; subclasses override it to handle taps, since answer rows and the next button
     * already send their clicks to this fragment.
     */
    @Override
    public void onClick(View view) {
        // default no-op
    }
}

/*
 * Lets the user style a line of text (font, text color, background color, drop shadow, opacity) in
 * an EditText, then snapshots its container layout into a bitmap and adds it as a sticker to
 * another screen's sticker view. onCreate finds the views, loads the two color arrays from
 * resources and the font files from assets, and gives each its grid adapter. Tab clicks go through
 * onClick, which calls highlightTab and showGrid so one option panel is visible at a time. The
 * done action requires non-empty text, hides the cursor and captures screenshotLayout through
 * captureView. It then chooses the target sticker view from the "number" intent extra.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.midetix.photovideomaker.xxvideoplayer.R;

import java.io.IOException;

import e.g.a.a.adapter.BackgroundColorAdapter;
import e.g.a.a.adapter.ColorSwatchAdapter;
import e.g.a.a.adapter.FontAdapter;
import app.video.maker.core.util.ActivityLauncher;
import e.g.a.a.sticker.DrawableSticker;

public class videoTextEditActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Latest SeekBar progress, written by OpacitySeekListener on every change.
     */
    public int opacity;
    public EditText editText;
    public ImageView backButton,fontIcon, colorIcon, bgIcon, opacityIcon,shadowIcon;
    public CardView doneButton;
    public LinearLayout screenshotLayout,fontLayout,colorLayout,shadowLayout,bgLayout,opacityLayout,
            fontGridLayout, colorGridLayout, bgGridLayout, opacityGridLayout;
    public TextView fontLabel, colorLabel,bgLabel, opacityLabel,shadowLabel;
    /**
     * Starts false, so the first tap on the shadow tab turns the shadow on; each later tap flips
     * it.
     */
    public boolean shadowOn;
    public SeekBar opacitySeekBar;

    public String[] fontPaths;
    public GridView fontGrid;
    public GridView textColorGrid;
    public GridView bgColorGrid;
    /**
     * Static, filled in onCreate from a resource array; the index of each entry matches the grid
     * position that ColorItemListener receives.
     */
    public static int[] textColors;
    public static int[] bgColors;
 /**
  * Static holder for the most recent snapshot made by the done action.
  */
 public static Bitmap capturedBitmap;

    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onClick(final View v) {

        // Before any click is handled, the keyboard is dismissed for whichever view currently has
        // focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        switch (v.getId()) {

            case R.id.img_txt_edit_Back :
                onBackPressed();
                break;

            case R.id.crd_txt_done:

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View v1 = getCurrentFocus();
                // When nothing has focus, a fresh View stands in so getWindowToken still has an
                // object to be called on.
                if (v1 == null)
                    v1 = new View(this);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);
                }

                // Only the length is checked, so whitespace-only text such as " " (length 1)
                // passes and gets captured.
                if (editText.getText().toString().length() == 0) {
                    Toast.makeText(videoTextEditActivity.this, "Please Enter Some Text", Toast.LENGTH_SHORT).show();
                }else {
                    // The cursor is hidden first so it is not drawn into the snapshot.
                    editText.setCursorVisible(false);
                    capturedBitmap = captureView(screenshotLayout);
                    BitmapDrawable textDrawable = new BitmapDrawable(getResources(), capturedBitmap);
                    // The extra defaults to 0. A value of 0 targets videoSingleActivity, 1 targets
                    // videoMultipleActivity and 2 targets VideoActivity. Any other value adds no
                    // sticker, but the screen still finishes.
                    int target = getIntent().getIntExtra("number", 0);
                    DrawableSticker drawableSticker = new DrawableSticker(textDrawable);
                    if (target == 0) {
                        videoSingleActivity.stickerView.addSticker(drawableSticker, 1);
                    } else if (target == 1) {
                        videoMultipleActivity.stickerView.addSticker(drawableSticker, 1);
                    } else if (target == 2) {
                        VideoActivity.stickerView.addSticker(drawableSticker, 1);
                    }
                    finish();
                    ActivityLauncher.launch(videoTextEditActivity.this, videoTextEditActivity.class, false);
                }
                break;

            case R.id.lin_ET_Font:
                highlightTab(fontIcon, fontLabel);
                showGrid(fontGridLayout);
                break;

            case R.id.lin_ET_Color:
                highlightTab(colorIcon, colorLabel);
                showGrid(colorGridLayout);
                break;

            case R.id.lin_ET_Shadow:
                highlightTab(shadowIcon, shadowLabel);
                // The shadow tab has no panel of its own, so it hides all four grids directly
                // instead of calling showGrid.
                fontGridLayout.setVisibility(View.GONE);
                colorGridLayout.setVisibility(View.GONE);
                bgGridLayout.setVisibility(View.GONE);
                opacityGridLayout.setVisibility(View.GONE);
                // A radius of 0 removes the shadow. The on state uses radius 3 with an offset of
                // one pixel left (dx -1) and one pixel down (dy 1), in black.
                if (shadowOn) {
                    shadowOn = false;
                    editText.setShadowLayer(0, 0, 0, Color.WHITE);
                } else {
                    shadowOn = true;
                    editText.setShadowLayer(
                            3, -1, 1, getResources().getColor(R.color.colorBlack));
                }
                break;

            case R.id.lin_ET_Bg:
                highlightTab(bgIcon, bgLabel);
                showGrid(bgGridLayout);
                break;

            case R.id.lin_ET_Opacity:
                highlightTab(opacityIcon, opacityLabel);
                showGrid(opacityGridLayout);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoactivity_text_edit);


        backButton=findViewById(R.id.img_txt_edit_Back);
        doneButton=findViewById(R.id.crd_txt_done);
        fontLayout=findViewById(R.id.lin_ET_Font);
        fontIcon=findViewById(R.id.img_ET_font);
        fontLabel=findViewById(R.id.txt_ET_font);
        colorLayout=findViewById(R.id.lin_ET_Color);
        colorIcon=findViewById(R.id.img_ET_Color);
        colorLabel=findViewById(R.id.txt_ET_Color);
        shadowLayout = findViewById(R.id.lin_ET_Shadow);
        shadowIcon = findViewById(R.id.img_ET_Shadow);
        shadowLabel = findViewById(R.id.txt_ET_Shadow);
        bgLayout=findViewById(R.id.lin_ET_Bg);
        bgIcon=findViewById(R.id.img_ET_Bg);
        bgLabel=findViewById(R.id.txt_ET_Bg);
        opacityLayout=findViewById(R.id.lin_ET_Opacity);
        opacityIcon=findViewById(R.id.img_ET_Opacity);
        opacityLabel=findViewById(R.id.txt_ET_Opacity);
        editText = findViewById(R.id.edt_filter_text);
        screenshotLayout=findViewById(R.id.ll_screenshort);
        opacitySeekBar = findViewById(R.id.seekBarOpacity);
        // Starts at 255; the alpha reached depends on the bar's max, which OpacitySeekListener
        // divides by.
        opacitySeekBar.setProgress(255);
        opacitySeekBar.setOnSeekBarChangeListener(new OpacitySeekListener());

            // Initialize layout
        fontGridLayout = findViewById(R.id.lin_ET_GridFont);
        colorGridLayout = findViewById(R.id.lin_ET_GridTextColor);
        bgGridLayout = findViewById(R.id.lin_ET_GridTextBg);
        opacityGridLayout = findViewById(R.id.lin_ET_GridTextOpacity);

            // Initialize grid, which displays the contents of each button
        fontGrid = findViewById(R.id.gridFont);
        textColorGrid = findViewById(R.id.gridTextColor);
        bgColorGrid = findViewById(R.id.gridTextBg);

            // Initialize color arrays
            // Text color array
        TypedArray tempArray = getApplication().getResources().obtainTypedArray(R.array.textcolorarray);
        textColors = new int[tempArray.length()];
        for (int i = 0; i < tempArray.length(); i++) {
            textColors[i] = tempArray.getColor(i, 0);
        }
        tempArray.recycle();
            // Background array
        tempArray = getApplication().getResources().obtainTypedArray(R.array.textcolorbgarray);
        bgColors = new int[tempArray.length()];
        for (int i = 0; i < tempArray.length(); i++) {
            bgColors[i] = tempArray.getColor(i, 0);
        }
        tempArray.recycle();


        // Sets the same starting look that highlightTab(fontIcon, fontLabel) would give, so the
        // font tab and its grid show first.
        fontIcon.setColorFilter(getResources().getColor(R.color.transparent));
        fontLabel.setTextColor(getResources().getColor(R.color.pink));
        showGrid(fontGridLayout);
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        fontLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(this);
        shadowLayout.setOnClickListener(this);
        bgLayout.setOnClickListener(this);
        opacityLayout.setOnClickListener(this);


            // List all the files in the fonts folder as asset paths
        try {
            // The asset listing returns names relative to "fonts", so each is prefixed to give the
            // full path Typeface.createFromAsset needs. If listing throws, the font grid is left
            // without an adapter or listener.
            fontPaths = getAssets().list("fonts");
            if (fontPaths != null) {
                for (int i = 0; i < fontPaths.length; i++) {
                    fontPaths[i] = "fonts/" + fontPaths[i];
                }
                fontGrid.setAdapter(new FontAdapter(fontPaths, this));
                fontGrid.setOnItemClickListener(new FontItemListener());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

            // Set grid adapters
        if (textColors != null) {
            // Each grid gets its own adapter and a listener that indexes the same array, so tapped
            // positions map straight to colors.
            textColorGrid.setAdapter(new ColorSwatchAdapter(textColors, this));
            textColorGrid.setOnItemClickListener(new ColorItemListener());
        }
        if (bgColors != null) {
            bgColorGrid.setAdapter(new BackgroundColorAdapter(bgColors, this));
            bgColorGrid.setOnItemClickListener(new BackgroundItemListener());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

        // Sets the text alpha from the SeekBar
    public class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean userInput) {
            // Alpha is progress divided by max, e.g. progress 128 with max 255 gives about 0.50.
            // It applies to the whole EditText, background included, so the snapshot shows it.
            float alpha = (float) progress / seekBar.getMax();
            editText.setAlpha(alpha);
            opacity = progress;
        }
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Do nothing
        }
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Do nothing
        }
    }
        // Hides all grids and shows the given grid
    public final void showGrid(LinearLayout grid) {
        // Every panel is hidden before the chosen one is shown, so only one stays visible.
        fontGridLayout.setVisibility(View.GONE);
        colorGridLayout.setVisibility(View.GONE);
        bgGridLayout.setVisibility(View.GONE);
        opacityGridLayout.setVisibility(View.GONE);
        grid.setVisibility(View.VISIBLE);
    }

        // Resets all tabs and highlights the given icon and label
    public final void highlightTab(ImageView icon, TextView text) {
        // All five tabs are reset to edit_txt_clr first; then the chosen icon gets a transparent
        // filter and its label turns pink.
        fontIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        fontLabel.setTextColor(getResources().getColor(R.color.edit_txt_clr));

        colorIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        colorLabel.setTextColor(getResources().getColor(R.color.edit_txt_clr));

        shadowIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        shadowLabel.setTextColor(getResources().getColor(R.color.edit_txt_clr));

        bgIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        bgLabel.setTextColor(getResources().getColor(R.color.edit_txt_clr));

        opacityIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        opacityLabel.setTextColor(getResources().getColor(R.color.edit_txt_clr));

        icon.setColorFilter(getResources().getColor(R.color.transparent));
        text.setTextColor(getResources().getColor(R.color.pink));
    }

        // Sets the typeface of the text to the selected font
    public class FontItemListener implements AdapterView.OnItemClickListener {
        public void onItemClick (AdapterView<?> parent, View textView, int position, long id){

            // The position indexes fontPaths, the same array handed to FontAdapter, so grid
            // positions and paths line up. A new Typeface is created from assets on every tap.
            editText.setTypeface(Typeface.createFromAsset(
                    getAssets(), fontPaths[position]));
        }
    }

        // Sets the text color to the selected color
    public class ColorItemListener implements AdapterView.OnItemClickListener {
        public void onItemClick (AdapterView<?> parent, View imageView, int colorIndex, long id){
            // The hint gets the color too, so an empty field still previews the chosen color.
            editText.setTextColor(textColors[colorIndex]);
            editText.setHintTextColor(textColors[colorIndex]);
        }
    }

        // Sets the background color
    public class BackgroundItemListener implements AdapterView.OnItemClickListener {
        public void onItemClick (AdapterView<?> parent, View imageView, int colorIndex, long id){
            // The color fills only the EditText's bounds, not the whole screenshotLayout.
            editText.setBackgroundColor(bgColors[colorIndex]);
        }
    }
    public Bitmap captureView(View view) {
         // The keyboard is dismissed again right before drawing, using the same fallback View when
         // nothing has focus.
         InputMethodManager imm = (InputMethodManager) videoTextEditActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v1 = videoTextEditActivity.this.getCurrentFocus();
        if (v1 == null)
            v1 = new View(videoTextEditActivity.this);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);
        }
        // The bitmap takes the view's current laid-out size, and createBitmap rejects a zero width
        // or height, so the view must already be measured. ARGB_8888 keeps the alpha channel, so
        // transparent areas and the opacity setting carry into the sticker.
        Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        // draw renders the view and its children onto the bitmap-backed canvas, so typeface,
        // colors, shadow and alpha all appear in the result.
        view.draw(canvas);
        return screenshot;
    }
}

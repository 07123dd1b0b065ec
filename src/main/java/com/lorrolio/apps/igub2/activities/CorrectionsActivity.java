/*
 * Shows a graded test in a tabbed pager with a result page and pages for the wrong, blank and
 * correct questions. onCreate reads a serialized Test from the launching intent, numbers each
 * question by its position, and sorts it into three static lists. The nested pager adapter reads
 * those lists when it builds pages, so they must be filled before the pager asks for fragments. A
 * toolbar action captures the window, stamps a faint app icon at its center, saves it as a JPEG
 * under the public Pictures folder and opens it in a viewer, asking for storage permission first
 * when it is missing. EventBus events can close the screen with a test as its result, or reapply
 * the immersive setting.
 */
package com.lorrolio.apps.igub2.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.fragments.FRAG_C_QUESTIONS;
import com.lorrolio.apps.igub2.fragments.FRAG_C_RESULT;
import com.lorrolio.apps.igub2.fragments.FRAG_DIALOG;
import com.lorrolio.apps.igub2.objects.Question;
import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.utils.LocaleHelper;
import com.lorrolio.apps.igub2.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CorrectionsActivity extends AppCompatActivity implements FRAG_DIALOG.OnFragmentDialogInteractionListener {


    public static final String TAG = "CorrectionActivity";
    /**
     * Static so the static SectionsPagerAdapter can read it; each onCreate that gets extras
     * replaces it, so all instances share the latest test.
     */
    private static Test test;
    private TabLayout mTabLayout;
    private ViewPager2 mViewPager;
    private RelativeLayout waterMark;
    /**
     * Filled by onCreate in the test's own question order; each list becomes the data of one pager
     * page.
     */
    private static ArrayList<Question> error_questions;
    private static ArrayList<Question> blank_questions;
    private static ArrayList<Question> correct_questions;
    public static String POSITION = "POSITION";
    /**
     * Permission callback for the snapshot action: the screenshot is taken only if every requested
     * permission came back granted.
     */
    ActivityResultLauncher<String[]> RequestPermissionResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
        // Single-element array because the forEach lambda cannot assign a local variable; an empty
        // result map leaves it true.
        boolean[] all_granted = {true};
        // Map.forEach needs API 24, so older devices walk the entry set instead; both branches
        // compute the same flag.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N) {
            map.forEach((s, aBoolean) -> {
                if (!aBoolean) {
                    all_granted[0] = false;
                }
            });
        }else {
            for (Map.Entry<String, Boolean> m : map.entrySet()) {
                if(!m.getValue()){
                    all_granted[0] = false;
                }
            }
        }
        if(all_granted[0]){
            takeSnap();
        }
    });

    /**
     * A RepeatTest event sends its test back to the caller under the "test" extra with RESULT_OK
     * and closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.RepeatTest test) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("test",test.test);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reapplies the system-bar mode, for example after the immersive preference changes elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.MessageEventImmersive immersive) {
        FullScreenCall();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * With "id_immersive" on, the navigation and status bars are hidden and return only briefly
     * after a swipe; otherwise only layout-fullscreen is set, so the content is laid out behind
     * the status bar.
     */
    public void FullScreenCall() {
        // Hide the nav bar and status bar when immersive mode is enabled
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("id_immersive",false)){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FullScreenCall();
        // Registered here and unregistered in onDestroy, so events reach this instance for its
        // whole life, even while it is in the background.
        EventBus.getDefault().register(this);
        // Keep the window content out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_corrections);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(toolbar!=null){
            toolbar.setNavigationIcon(R.drawable.ic_back);
        }

        waterMark = findViewById(R.id.watermark);

        Bundle bundle = getIntent().getExtras();
        // With no extras the activity finishes and returns before any view or adapter setup, so
        // the pager is never built.
        if(bundle!=null){
            test = (Test) bundle.getSerializable("test");
            error_questions = new ArrayList<>();
            blank_questions = new ArrayList<>();
            correct_questions = new ArrayList<>();
            int i = 1;
            for (Question q : test.getQuestions()) {
                Log.e(TAG, q.result + " " + q.title +" " );
                // n is the 1-based position in the full test and survives the split; for results
                // wrong, correct, blank the three questions land in errors as n=1, corrects as n=2
                // and blanks as n=3.
                q.n = i;
                switch (q.result) {
                    case "blank":
                        blank_questions.add(q);
                        break;
                    case "wrong":
                        error_questions.add(q);
                        break;
                    // Any result other than "blank" or "wrong" counts as correct.
                    default:
                        correct_questions.add(q);
                        break;
                }
                i++;
            }
        }else{
            finish();
            return;
        }


        TextView mTitle = findViewById(R.id.title);
        mTitle.setText(getString(R.string.title_activity_corrections));

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(this);

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 4 covers every page, so all the fragments stay alive while the user switches
        // tabs.
        mViewPager.setOffscreenPageLimit(4);

        mTabLayout = findViewById(R.id.tabs);
        // Tab titles follow the adapter positions: 0 result, 1 errors, 2 blanks, and everything
        // else corrects.
        new TabLayoutMediator(mTabLayout, mViewPager,
                (tab, position) -> {
                    switch (position) {
                        case 0:
                            tab.setText(getString(R.string.result));
                            break;
                        case 1:
                            tab.setText(getString(R.string.errors));
                            break;
                        case 2:
                            tab.setText(getString(R.string.blanks));
                            break;
                        default:
                            tab.setText(getString(R.string.corrects));
                            break;
                    }
                }
        ).attach();
        // Same condition as SectionsPagerAdapter.getItemCount: a purged or disabled test has only
        // the result page, so the tab strip is hidden.
        if("1".equals(test.purged) || "0".equals(test.enabled)){
            mTabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume()  {
        super.onResume();
        FullScreenCall();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the selected tab so that onRestoreInstanceState can move the pager back to it
        // after recreation.
        savedInstanceState.putInt(POSITION, mTabLayout.getSelectedTabPosition());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mViewPager.setCurrentItem(savedInstanceState.getInt(POSITION));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_historic, menu);
        return true;
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap of its current size; the view must already be
     * laid out, since Bitmap.createBitmap rejects a zero width or height.
     */
    public Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Returns a new bitmap with src copied and the watermark scaled to scale times the image
     * height, then centered. For example, h=2000, scale 0.1 and a 192 px icon give a ratio of
     * 200/192, about 1.04, so the icon is drawn 200 px tall.
     */
    public Bitmap addWatermark(Bitmap src, Bitmap watermark, float scale) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(src, 0, 0, paint);

        float ratio = ((scale * h) / (float) watermark.getHeight());
        // draw the watermark at the center of the image, based on original image size and watermark image size

        int sw = watermark.getWidth();
        int sh = watermark.getHeight();
        //Setup paint
        Paint watermarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        // Alpha 70 out of 255 leaves the watermark at about 27% opacity.
        watermarkPaint.setAlpha(70);

        // Setup rect
        RectF dstRectF = new RectF(0, 0, (sw), (sh));
        // create matrix and set to translate and scale
        Matrix matrix = new Matrix();
        // First scale watermark, then translate it as center as the canvas
        // Note: post operations are used here because you need to concatenate the operations with the previous ones
        matrix.postScale(ratio, ratio);
        // Maps the source rectangle through the scale alone, so dstRectF holds the scaled width
        // and height that the centering offset needs.
        matrix.mapRect(dstRectF);
        // The translation is post-concatenated, so it happens after scaling, and the scaled
        // watermark's center lands on the image center at w/2, h/2.
        matrix.postTranslate((float)w / 2 - dstRectF.width() / 2, (float)h / 2 - dstRectF.height() / 2);


        // draw watermark to new canvas
        canvas.drawBitmap(watermark, matrix, watermarkPaint);

        return newBitmap;
    }


    /**
     * Builds a camera capture intent whose output is a FileProvider URI for the given file.
     */
    public Intent getImageCaptureIntent(File file) {
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = FileProvider.getUriForFile(this, "com.lorrolio.apps.iopos.igc.fileprovider", file);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Grant every app that can handle the capture access to the output uri
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Grants read and write on that URI to each package that resolves the intent, so whichever
        // camera app handles it can write the photo.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return captureIntent;
    }


    /**
     * Work is posted to the watermark view's queue so that the now-visible view is laid out and
     * drawn before the window is captured; the view is hidden again on every path.
     */
    private void takeSnap(){
        waterMark.setVisibility(View.VISIBLE);

        waterMark.post(() -> {
            File imageFolder = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "igc");

            // Stays true when the folder already exists; if mkdirs fails, nothing is captured and
            // only the watermark view is hidden.
            boolean success = true;
            if(!imageFolder.exists())
                // we create the directory
                success = imageFolder.mkdirs();
            if(success){

                // The name is the current time in milliseconds, so each snapshot gets its own file
                // in Pictures/igc.
                File imagefile = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator +
                                "igc" + File.separator + System.currentTimeMillis() + ".jpg");

                Bitmap b;
                try{
                    View root = getWindow().getDecorView().getRootView();
                    b = screenShot(root);

                    // Stamps the launcher icon at 10% of the screenshot height through
                    // addWatermark.
                    b = addWatermark(b,BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher),0.1f);

                    waterMark.setVisibility(View.GONE);


                    try (FileOutputStream fout = new FileOutputStream(imagefile)) {
                        // Quality 100 is the highest JPEG quality; try-with-resources closes the
                        // stream even if compress throws.
                        b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                        fout.flush();
                    }

                    // Asks the media scanner to index the new file so that gallery apps can list
                    // it.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(imagefile);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);

                    openScreenshot(imagefile);
                }
                catch (Throwable e){
                    // Throwable is caught, so an OutOfMemoryError from the large bitmaps also ends
                    // only this snapshot.
                    e.printStackTrace();
                }
            }
            waterMark.setVisibility(View.GONE);
        });
    }

    /**
     * Opens the saved image in any app that views images, through a content URI under the
     * package's own ".fileprovider" authority with read access granted to the receiver.
     */
    private void openScreenshot(File imageFile){
        Uri uri = FileProvider.getUriForFile(this, this.getPackageName()+ ".fileprovider" , imageFile);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns false as soon as one listed permission is not granted; with an empty list it would
     * return true.
     */
    private boolean hasPermissions(){
        for (String permission : PERMISSIONS) {
            if (PermissionChecker.checkSelfPermission(App.getApplication(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        if(id == android.R.id.home){

            finish();
            return true;
        }else if(id == R.id.action_snap){
            // With the permission already granted the snapshot is immediate; otherwise the
            // launcher asks, and its callback takes the snapshot once all permissions are granted.
            if(hasPermissions()){
                takeSnap();
            }else {
                RequestPermissionResultLauncher.launch(PERMISSIONS);
            }
        }

        // The snapshot branch also ends here, returning whatever the superclass reports for the
        // item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog callbacks below are required by FRAG_DIALOG's listener and have no effect in this
     * screen.
     */
    @Override
    public void onDialogPositiveClick(int n_frag) {

    }

    @Override
    public void onDialogNegativeClick(int n_frag) {

    }

    @Override
    public void onDialogItemClick(int n_frag, int item) {

    }

    @Override
    public void onDialogNeutralClick(int n_frag) {

    }

    @Override
    public void onDialogInputClick(int n_frag, String data, String text) {

    }



    /**
     * Supplies the pager pages from the static test and question lists that onCreate fills.
     */
    public static class SectionsPagerAdapter extends FragmentStateAdapter {


        private SectionsPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public int getItemCount() {
            // A purged ("1") or disabled ("0") test exposes only the result page; any other values
            // give four pages.
            if("1".equals(test.purged) || "0".equals(test.enabled)){
                return 1;
            }
            return 4;
        }


        @Override
        public Fragment createFragment(int position) {
            // Position 0 shows the summary for the whole test; positions 1 to 3 each get one of
            // the sorted question lists.
            switch (position) {
                case 0:
                    Log.e("User", "Result");
                    return FRAG_C_RESULT.newInstance(test);
                case 1:
                    Log.e("User", "Errors");
                    return FRAG_C_QUESTIONS.newInstance(error_questions);
                case 2:
                    Log.e("User", "Blanks");
                    return FRAG_C_QUESTIONS.newInstance(blank_questions);
                default:
                    Log.e("User", "Corrects");
                    return FRAG_C_QUESTIONS.newInstance(correct_questions);
            }
        }
    }


}

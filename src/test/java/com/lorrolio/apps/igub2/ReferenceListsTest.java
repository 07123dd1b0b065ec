/*
 * Exercises the drawer sections built on FRAG_LIST (four reference lists and the document library)
 * against the sample JSON files in stubs/storage/apps/1 and the replacement web service. Each test
 * signs in through Host.signInToMain, optionally marking user 1 as plus first, opens a section by
 * menu id, finds the FRAG_LIST whose "from" argument matches that section, and reads its
 * RecyclerView. rows forces a tall layout so every row is bound, and names reads each row's name
 * text. search types into the toolbar's SearchView, and dialog looks up a child DialogFragment by
 * its numeric tag. The expected list contents come from the same files the app loads.
 */
package com.lorrolio.apps.igub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.lorrolio.apps.igub2.fragments.FRAG_LIST;
import com.lorrolio.apps.igub2.objects.ExtraCode;
import com.lorrolio.apps.igub2.objects.ExtraDoc;
import com.lorrolio.apps.igub2.objects.ExtraSigla;
import com.lorrolio.apps.igub2.objects.ExtraWeight;
import com.lorrolio.apps.igub2.utils.Utils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.host.Host;
import stubs.host.WebServiceReplacement;

/**
 * The reference lists (terms, codes, acronyms, sizes, weights) and the document library,
 * opened from MenuActivity's drawer after signing in, loaded from the storage stand-in's sample
 * files in stubs/storage/apps/1.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferenceListsTest {

    /**
     * A relative path, resolved against the test's working directory; sampleTitles reads from it
     * to build the expected row names.
     */
    private static final File STORAGE = new File("stubs/storage/apps/1");

    private WebServiceReplacement ws;

    @Before
    public void setUp() throws Exception {
        ws = Host.startServices("uid-ana", "ana@example.com");
    }

    @Test
    public void eachListShowsItsSampleFileAndTheSearchNarrowsIt() throws Exception {
        FragmentActivity main = signIn(false);
        // Each row holds: the drawer item id, the "from" value of its FRAG_LIST, the sample file,
        // a query, and the names expected after filtering. "de" keeping both Denuncia and
        // Flagrante delito, and "c" finding CP, imply that the match can fall anywhere in the name
        // and ignores case.
        Object[][] lists = {
                {R.id.nav_terms, 26, "terms.json", "de", Arrays.asList("Denuncia", "Flagrante delito")},
                {R.id.nav_codes, 27, "codes.json", "qr", Arrays.asList("QRV", "QRX")},
                {R.id.nav_siglas, 29, "siglas.json", "c", Arrays.asList("LECrim", "CP")},
                {R.id.nav_sizes, 30, "sizes.json", "in", Arrays.asList("Lubina", "Sardina")},
                {R.id.nav_weights, 35, "weights.json", "camión", Arrays.asList("Camión de dos ejes", "Camión de tres ejes")},
        };
        for (Object[] l : lists) {
            RecyclerView list = openSection(main, (Integer) l[0], (Integer) l[1]);
            // Before any search, the rows match the file's "T" values in file order.
            assertEquals(l[2].toString(), sampleTitles((String) l[2]), names(list));

            search(main, (String) l[3]);
            // Filtering can finish after setQuery returns, so the test waits until the row count
            // reaches the expected size and only then compares names.
            assertTrue(l[2].toString(), Host.waitUntil(() -> list.getAdapter().getItemCount() == ((List<?>) l[4]).size(), 5000));
            assertEquals(l[2].toString(), l[4], names(list));
        }
    }

    @Test
    public void aRowAddedAfterASearchIsKeptAndFoundByTheNextSearches() throws Exception {
        FragmentActivity main = signIn(false);
        // Each row holds: the drawer item id, "from", the row class, the JSON field that holds the
        // shown name, a query, and the row count after that query. Documents use "name" where the
        // other lists use "T"; "guia" matching Guia_de_estudio again shows case is ignored.
        Object[][] lists = {
                {R.id.nav_codes, 27, ExtraCode.class, "T", "qr", 2},
                {R.id.nav_siglas, 29, ExtraSigla.class, "T", "c", 2},
                {R.id.nav_weights, 35, ExtraWeight.class, "T", "camión", 2},
                {R.id.nav_docs, 28, ExtraDoc.class, "name", "guia", 1},
        };
        for (Object[] l : lists) {
            RecyclerView list = openSection(main, (Integer) l[0], (Integer) l[1]);
            // The full list is captured before searching, so it can later be compared with the
            // full list plus the added row.
            List<String> all = names(list);
            search(main, (String) l[4]);
            assertTrue(Host.waitUntil(() -> list.getAdapter().getItemCount() == (Integer) l[5], 5000));
            RecyclerView.Adapter<?> a = list.getAdapter();
            // Gson builds a row of the section's own type whose only field set is the name,
            // "Zeta".
            Object row = new Gson().fromJson("{\"" + l[3] + "\": \"Zeta\"}", (Class<?>) l[2]);
            // The adapter's update(ArrayList) is called by reflection because its concrete type
            // differs per section; it runs while the filter is still active.
            a.getClass().getMethod("update", ArrayList.class).invoke(a, new ArrayList<>(Arrays.asList(row)));

            // Clearing the query must bring back every original row with Zeta last, and "zet" must
            // then find only Zeta. Together these show the row joined the unfiltered data and not
            // just the filtered view.
            search(main, "");
            all.add("Zeta");
            assertTrue(Host.waitUntil(() -> list.getAdapter().getItemCount() == all.size(), 5000));
            assertEquals(all, names(list));
            search(main, "zet");
            assertTrue(Host.waitUntil(() -> names(list).equals(Arrays.asList("Zeta")), 5000));
        }
    }

    @Test
    public void unpaidTapsShowThePremiumDialog() {
        FragmentActivity main = signIn(false);
        // Without plus, tapping the first term opens the PRO_ERROR dialog and not the one tagged
        // 0, which paidTapShowsTheCode shows for a paid user.
        RecyclerView terms = openSection(main, R.id.nav_terms, 26);
        FRAG_LIST list = list(main, 26);
        rows(terms).get(0).itemView.performClick();
        assertNotNull(dialog(list, Utils.DIALOG.PRO_ERROR));
        assertNull(dialog(list, 0));

        RecyclerView docs = openSection(main, R.id.nav_docs, 28);
        FRAG_LIST docsList = list(main, 28);
        // An unpaid tap on a document also opens PRO_ERROR, before the download prompt is ever
        // offered.
        rows(docs).get(0).itemView.performClick();
        assertNotNull(dialog(docsList, Utils.DIALOG.PRO_ERROR));
        assertNull(dialog(docsList, Utils.DIALOG.FILE_NOT_DOWNLOADED));
    }

    @Test
    public void paidTapShowsTheCode() {
        FragmentActivity main = signIn(true);
        RecyclerView codes = openSection(main, R.id.nav_codes, 27);
        // For a paid user, the first code row opens dialog 0, whose visible texts include the code
        // and its description.
        rows(codes).get(0).itemView.performClick();
        DialogFragment shown = dialog(list(main, 27), 0);
        assertNotNull(shown);
        List<String> texts = Host.visibleTexts(shown.getDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("QRV"));
        assertTrue(texts.toString(), texts.contains("Preparado para recibir -> QRV"));
    }

    @Test
    public void documentsListTheFolderAndATapStartsTheDownload() throws Exception {
        FragmentActivity main = signIn(true);
        RecyclerView docs = openSection(main, R.id.nav_docs, 28);
        // Sorted by name ignoring case; shown without the extension.
        assertEquals(Arrays.asList("anexo_normativa", "Calendario_convocatoria", "Guia_de_estudio"), names(docs));
        // Index 2 is Guia_de_estudio in the sorted order asserted above.
        RecyclerView.ViewHolder guide = rows(docs).get(2);
        assertEquals("Archivo application/pdf", text(guide, R.id.obs));
        assertEquals("0 Kb", text(guide, R.id.obs_size));
        // The creation time is shown as two digits, slash, two digits, comma, then hh:mm.
        assertTrue(text(guide, R.id.obs_createdat).matches("\\d\\d/\\d\\d, \\d\\d:\\d\\d"));

        FRAG_LIST list = list(main, 28);
        guide.itemView.performClick();
        DialogFragment ask = dialog(list, Utils.DIALOG.FILE_NOT_DOWNLOADED);
        assertNotNull(ask);
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is never true, so this only lets queued work on the main looper run for
        // 200 ms.
        Host.waitUntil(() -> false, 200);

        ShadowDownloadManager dm = shadowOf((DownloadManager) main.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request is queued. Its URI ends with the URL-encoded storage path of the
        // file plus alt=media, and its destination is the app's external Documents dir with the
        // full file name, extension included.
        assertEquals(1, dm.getRequestCount());
        DownloadManager.Request request = dm.getRequest(0); // the shadow numbers its downloads from 0
        assertTrue(shadowOf(request).getUri().toString(), shadowOf(request).getUri().toString().endsWith("apps%2F1%2Fdocuments%2FGuia_de_estudio.pdf?alt=media"));
        assertEquals(Uri.fromFile(new File(main.getExternalFilesDir("Documents"), "Guia_de_estudio.pdf")), shadowOf(request).getDestination());
    }

    @Test
    public void aDownloadedDocumentOpensThroughTheFileProvider() throws Exception {
        FragmentActivity main = signIn(true);
        // The local copy is written before the section opens, so the row binds with its downloaded
        // indicator visible. The stored name keeps the .txt extension even though the row shows it
        // without one.
        File local = new File(main.getExternalFilesDir("Documents"), "anexo_normativa.txt");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "anexo".getBytes(StandardCharsets.UTF_8));
        RecyclerView docs = openSection(main, R.id.nav_docs, 28);
        RecyclerView.ViewHolder annex = rows(docs).get(0);
        assertEquals(View.VISIBLE, annex.itemView.findViewById(R.id.obs_downloaded).getVisibility());

        annex.itemView.performClick();
        // A downloaded file opens the FILE_DOWNLOADED dialog instead of FILE_NOT_DOWNLOADED; its
        // positive button opens the file.
        DialogFragment ask = dialog(list(main, 28), Utils.DIALOG.FILE_DOWNLOADED);
        assertNotNull(ask);
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil(() -> false, 200);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The file is opened through a chooser wrapping ACTION_VIEW, whose data is a FileProvider
        // content URI under documents/ and whose type comes from the .txt extension.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.lorrolio.apps.iopos.igc.fileprovider/documents/anexo_normativa.txt", view.getData().toString());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void aDownloadedDocumentCanBeDeleted() throws Exception {
        FragmentActivity main = signIn(true);
        File local = new File(main.getExternalFilesDir("Documents"), "anexo_normativa.txt");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "anexo".getBytes(StandardCharsets.UTF_8));
        RecyclerView docs = openSection(main, R.id.nav_docs, 28);
        rows(docs).get(0).itemView.performClick();
        DialogFragment ask = dialog(list(main, 28), Utils.DIALOG.FILE_DOWNLOADED);
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitUntil(() -> false, 200);

        assertFalse(local.exists());
        // After the delete, the indicator is hidden with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, rows(docs).get(0).itemView.findViewById(R.id.obs_downloaded).getVisibility());
    }

    private FragmentActivity signIn(boolean plus) {
        // plus is written on user 1 while holding the state object's monitor, and before signing
        // in, so the user the app loads is already paid.
        if (plus) {
            synchronized (ws.state()) {
                ws.state().user(1).plus = 1;
            }
        }
        return (FragmentActivity) Host.signInToMain(20000);
    }

    private static List<String> sampleTitles(String file) throws Exception {
        // Reads the file as UTF-8 and collects each object's "T" in order; an object without "T"
        // throws JSONException.
        JSONArray items = new JSONArray(new String(Files.readAllBytes(new File(STORAGE, file).toPath()), StandardCharsets.UTF_8));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            out.add(items.getJSONObject(i).getString("T"));
        }
        return out;
    }

    /** Opens a drawer section and waits until its list has its rows. */
    private static RecyclerView openSection(FragmentActivity main, int item, int from) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        FRAG_LIST[] f = new FRAG_LIST[1];
        assertTrue(Host.waitUntil(() -> (f[0] = list(main, from)) != null && f[0].getView() != null, 10000));
        RecyclerView list = f[0].getView().findViewById(R.id.list);
        assertTrue(Host.waitUntil(() -> list.getAdapter().getItemCount() > 0, 10000));
        return list;
    }

    /** Types into the toolbar's search box, as the user does. */
    private static void search(FragmentActivity main, String query) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        MenuItem[] item = new MenuItem[1];
        assertTrue(Host.waitUntil(() -> (item[0] = toolbar.getMenu().findItem(R.id.action_search)) != null, 5000));
        item[0].expandActionView();
        ((SearchView) item[0].getActionView()).setQuery(query, false);
    }

    private static FRAG_LIST list(FragmentActivity main, int from) {
        // Only the activity's top-level fragments are searched; the first one whose "from" matches
        // is returned, or null if none does.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FRAG_LIST && f.getArguments() != null && f.getArguments().getInt("from") == from) {
                return (FRAG_LIST) f;
            }
        }
        return null;
    }

    private static DialogFragment dialog(FRAG_LIST list, int id) {
        // The 100 ms pause lets a dialog shown by a click just performed get committed. The tag is
        // the id as a string, and the result is null when no such dialog is shown.
        Host.waitUntil(() -> false, 100);
        return (DialogFragment) list.getChildFragmentManager().findFragmentByTag(String.valueOf(id));
    }

    /** Every row bound, with the list laid out tall enough to hold them all. */
    private static List<RecyclerView.ViewHolder> rows(RecyclerView list) {
        // Measuring and laying out 1080 × 20000 px makes room for every row, so each adapter
        // position gets a bound holder. A position still not laid out yields null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<RecyclerView.ViewHolder> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(list.findViewHolderForAdapterPosition(i));
        }
        return out;
    }

    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (RecyclerView.ViewHolder h : rows(list)) {
            // A row without a holder is recorded as null, so a list that failed to bind differs
            // visibly from the expected names.
            out.add(h == null ? null : text(h, R.id.name));
        }
        return out;
    }

    /**
     * Reads the text of a TextView inside the row; a view id that is missing or is not a TextView
     * throws.
     */
    private static String text(RecyclerView.ViewHolder h, int id) {
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }
}

/*
 * Builds a dashboard screen as a vertical stack of blocks inflated into one LinearLayout.
 * onCreateView inflates the root layout and keeps its content container, then onViewCreated
 * appends the first block: a top-users ranking with three overlapping circular avatars and a list.
 * Each block is filled from lists built in code and handed to a RecyclerView adapter, which
 * reports taps back here through the list listener interfaces. The fragment also opens
 * non-cancelable dialogs as child fragments and, for most dialog answers, posts an immersive-mode
 * event on the default EventBus.
 */
package com.lorrolio.apps.igub2.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Course;
import com.lorrolio.apps.igub2.objects.DashTopUser;
import com.lorrolio.apps.igub2.rvas.RVA_Menu_Vertical;
import com.lorrolio.apps.igub2.rvas.RVA_UserTopDash;
import com.lorrolio.apps.igub2.ui.MarginDecorationCourses;
import com.lorrolio.apps.igub2.ui.MyCircleTransform;
import com.lorrolio.apps.igub2.utils.MarginDecorationList;
import com.lorrolio.apps.igub2.utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the listener for both list adapters and for its own dialogs; the two
 * onListFragmentInteraction overloads are told apart only by the item type, DashTopUser or Course.
 */
public class FRAG_DASH extends Fragment
                    implements RVA_UserTopDash.OnListFragmentInteractionListener,
                                RVA_Menu_Vertical.OnListFragmentInteractionListener,
                                FRAG_DIALOG.OnFragmentDialogInteractionListener {

    private static final String TAG = "FRAG_C_RESULT";


    /**
     * Container that receives the blocks. It stays null until onCreateView runs, so both
     * addContent methods must be called only after that, as onViewCreated does.
     */
    private LinearLayout content;


    public FRAG_DASH() {
    }


    /**
     * Creates the fragment without an arguments bundle, so getArguments() returns null for
     * instances made here.
     */
    public static FRAG_DASH newInstance() {
        FRAG_DASH fragment = new FRAG_DASH();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_dash, container, false);

        content = view.findViewById(R.id.content);

        return view;
    }

    /**
     * Inflates the ranking block, fills three avatar slots and a list from the same three users,
     * and appends the block at the end of content.
     */
    private void addContent1() {

        // Passing content as the parent gives the block's root the matching layout params, while
        // false defers attaching until the addView call at the end.
        View block = getLayoutInflater().inflate(R.layout.fragment_dash_block_1, content, false);


        ImageView avatar_1 = block.findViewById(R.id.avatar_1);
        ImageView avatar_2 = block.findViewById(R.id.avatar_2);
        ImageView avatar_3 = block.findViewById(R.id.avatar_3);

        RelativeLayout position_1 = block.findViewById(R.id.position_1);
        RelativeLayout position_2 = block.findViewById(R.id.position_2);
        RelativeLayout position_3 = block.findViewById(R.id.position_3);


        // Every position overlay sits at elevation 4, above all three avatars, so the overlays are
        // drawn over them.
        position_1.setZ(4);
        position_2.setZ(4);
        position_3.setZ(4);

        // Z rises from slot 1 to slot 3, and higher Z is drawn above lower, so where avatars
        // overlap avatar_3 is on top and avatar_1 is at the bottom.
        avatar_3.setZ(3);
        avatar_2.setZ(2);
        avatar_1.setZ(1);


        RecyclerView list = block.findViewById(R.id.list);

        // Lets the RecyclerView skip re-measuring itself when the adapter's contents change.
        list.setHasFixedSize(true);

        // set the margin decoration for the recyclerview
        MarginDecorationList itemDecoration = new MarginDecorationList(
                0,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.fab_margin_4),
                        getResources().getDisplayMetrics()
                ),
                0,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.fab_margin_4),
                        getResources().getDisplayMetrics()
                )
        );
        // getDimension already returns pixels and COMPLEX_UNIT_PX leaves the value unchanged, so
        // the second and fourth arguments are the fab_margin_4 dimension truncated to an int; the
        // first and third are 0.
        list.addItemDecoration(itemDecoration); // adding the margin decoration to the list


        // Shared by all three avatar loads: a failed load shows R.drawable.avatar, and every image
        // passes through MyCircleTransform.
        RequestOptions options = new RequestOptions()
                .error(R.drawable.avatar)
                .transform(new MyCircleTransform());


        // The same three users back both the avatar slots and the adapter, in matching order:
        // index 0 to avatar_1, 1 to avatar_2, 2 to avatar_3.
        ArrayList<DashTopUser> top = new ArrayList<>();

        DashTopUser probe1 = new DashTopUser();
        probe1.id = "63593";
        probe1.alias = "Alice Example";
        probe1.avatar = "https://avatars.example/users/user1/profile.jpg?alt=media&token=YOUR_TOKEN_HERE";
        // Points are kept as strings, for example "1250", so no numeric sorting or formatting
        // happens here.
        probe1.points_this_week = "1250";

        DashTopUser probe2 = new DashTopUser();
        probe2.id = "2";
        probe2.alias = "Bob Example";
        probe2.avatar = "https://avatars.example/users/user2/profile.jpg?alt=media&token=YOUR_TOKEN_HERE";
        probe2.points_this_week = "920";

        DashTopUser probe3 = new DashTopUser();
        probe3.id = "3";
        probe3.alias = "Carol Example";
        probe3.avatar = "https://avatars.example/users/user3/profile.jpg?alt=media&token=YOUR_TOKEN_HERE";
        probe3.points_this_week = "750";

        top.add(probe1);
        top.add(probe2);
        top.add(probe3);


        // Glide.with(this) ties the request to this fragment's lifecycle, so the load stops along
        // with it; the image fades in over 500 ms.
        Glide.with(this)
                .load(probe1.avatar)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .apply(options)
                .into(avatar_1);

        Glide.with(this)
                .load(probe2.avatar)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .apply(options)
                .into(avatar_2);

        Glide.with(this)
                .load(probe3.avatar)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .apply(options)
                .into(avatar_3);


        // set the adapter
        RecyclerView.Adapter rva = new RVA_UserTopDash(top, this);
        // The adapter reports taps to this fragment, whose DashTopUser handler has an empty body,
        // so tapping a ranking row has no effect.
        list.setAdapter(rva);


        // addView appends after any existing children, so blocks appear in the order in which
        // their add methods run.
        content.addView(block);

    }

    /**
     * Inflates the course block and fills its list with three books built in code; unlike
     * addContent1, it loads no images itself.
     */
    private void addContent2() {


        View block = getLayoutInflater().inflate(R.layout.fragment_dash_block_2, content, false);


        RecyclerView list = block.findViewById(R.id.list);


        list.setHasFixedSize(true);

        // set the margin decoration for the recyclerview
        MarginDecorationCourses itemDecoration = new MarginDecorationCourses(
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.fab_margin_24),
                        getResources().getDisplayMetrics()
                ),
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.fab_margin_12),
                        getResources().getDisplayMetrics()
                )
        );
        // The two margins, fab_margin_24 and fab_margin_12, are converted to pixels the same way
        // as in addContent1.
        list.addItemDecoration(itemDecoration); // adding the margin decoration to the list


        ArrayList<Course> courses = new ArrayList<>();

        Course main = new Course();
        main.title = "Les 500 de Mossos vol.1";
        main.type = "Llibre";
        main.url = "";
        main.price = "34.99€";
        main.price_promo = "0€";
        main.image = "https://shop.example/cms/resources/images/modules/banner_1.jpg";
        main.desc = "Ya disponible, y en primicia, nuestro nuevo Libro: Las 500 preguntas imprescindibles para acceder al Cuerpo de Mossos d'Esquadra.\n" +
                "500 preguntas que te harán afrontar la primera prueba con garantías y empezar bien el proceso.\n" +
                "\n" +
                "Reserva el libro ahora por 34,99€ + 4,49€ (envío certificado).\n" +
                "\n" +
                "Junto con el libro se ofrece acceso, durante un año, a su módulo en la aplicación iMossos.\n" +
                "\n" +
                "Podrás disfrutar de todo el contenido del libro donde quiera que estés, en formato test, cómodo y ágil.\n" +
                "Destinaremos un euro de cada libro a La Lucha de Abril para recarudar fondos en la investigación del SPG52.\n" +
                "\n" +
                "Pon los envíos se realizan en 48/72h.";

        // The adapter shows items in the order they are added: vol.1, then vol.2, then the guide.
        courses.add(main);

        Course banner_2 = new Course();
        banner_2.title = "Les 500 de Mossos vol.2";
        banner_2.type = "Llibre";
        banner_2.url = "";
        banner_2.price = "34.99€";
        banner_2.price_promo = "0€";
        banner_2.image = "https://shop.example/cms/resources/images/modules/banner_96.jpg";
        banner_2.desc = "Després de l'èxit del primer llibre, tornem a un nou llibre més actualitzat.!\n\nA la convocatòria del 2021, mes del 50% de preguntes estaven al nostre llibre.\n" +
                "\n" +
                "Aquest nou llibre és el complement ideal al primer volum i a la nostra guia oficial.\n" +
                "\n" +
                "500 noves preguntes extretes del temari, i amb l'estructura dels llibres de preguntes del Método A, una pregunta, una resposta, i ampliació d'informació en algunes respostes rellevants.\n" +
                "\n" +
                "Estem convençuts que aquest llibre us aproparà una mica més a fer el vostre somni una realitat.\n" +
                "\n" +
                "A més recorda que amb el llibre et donarem accés a un mòdul exclusiu i totalment gratuït ubicat dins de l'app iMossos.\n" +
                "\n" +
                "Prepara't/da?\n" +
                "\n" +
                "Els enviaments es realitzaran a partir del dimarts dia 28 de desembre.";

        courses.add(banner_2);

        Course banner_3 = new Course();
        banner_3.title = "La guia de Mossos";
        banner_3.type = "Llibre";
        banner_3.url = "";
        banner_3.price = "39.99€";
        banner_3.price_promo = "0€";
        banner_3.image = "https://shop.example/cms/resources/images/modules/banner_6.jpg";
        banner_3.desc = "L'oposició d'accés al Cos de Mossos d'Esquadra requereix constància, esforç i molta preparació. Només la perseverança de l'opositor garanteix el seu èxit.\n" +
                "\n" +
                "No obstant això, deixa'ns ajudar-te i acompanyar-te en aquesta carrera de fons.\n" +
                "\n" +
                "El nostre objectiu és posar a les teves mans un llibre que et permeti preparar de forma ràpida els continguts de la prova de coneixements, i així poder preparar-te la resta de l'oposició en un temps rècord.\n" +
                "\n" +
                "Amb l'edició d'aquest llibre pretenem facilitar-te l'estudi del temari establert per la Generalitat de Catalunya a través de resums, esquemes i taules, tot destacant visualment tant les idees més importants com les preguntes dels exàmens anteriors, des de l'oposició de l'any 2017.\n" +
                "\n" +
                "Triar les eines que tenim a l'abast per preparar una oposició és una opció personal de cadascú. Nosaltres, des de l'experiència i des de l'aplicació de les tècniques d'estudi més eficaces, hem creat una bona eina, i la volem compartir amb tu.";

        courses.add(banner_3);


        // Lets this list take part in nested scrolling with a nested-scrolling parent.
        list.setNestedScrollingEnabled(true);

        // set the adapter
        RecyclerView.Adapter rva = new RVA_Menu_Vertical(courses, this);
        // Taps on course rows arrive in the Course overload of onListFragmentInteraction.
        list.setAdapter(rva);

        // add the block into the content layout
        content.addView(block);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the first block is added here, and blocks appear on screen in the order of these
        // calls.
        super.onViewCreated(view, savedInstanceState);

        // add the first block into the content layout
        addContent1();

    }


    /**
     * Creates and shows a FRAG_DIALOG with the given texts, optional item list and button labels.
     * requestCode is passed back in every callback, so one listener can tell dialogs apart.
     */
    public void showMyDialog(int requestCode, String title, String explain, boolean ok_only, ArrayList<String> list, String button_positive, String button_negative) {

        FRAG_DIALOG myDialog = FRAG_DIALOG.newInstance(requestCode, title, explain, ok_only, list, button_positive, button_negative);

        // Back presses and outside touches do not dismiss the dialog, so the user has to answer
        // through one of its callbacks.
        myDialog.setCancelable(false);
        myDialog.setListener(this);
        // The child fragment manager ties the dialog to this fragment; the tag is requestCode as
        // text, so 7 becomes "7".
        myDialog.show(getChildFragmentManager(), String.valueOf(requestCode));
    }

    /**
     * Unlike the other dialog answers, a positive click posts no immersive-mode event.
     */
    @Override
    public void onDialogPositiveClick(int requestCode) {

    }

    @Override
    public void onDialogNegativeClick(int requestCode) {
        // request immersive mode again
        EventBus.getDefault().post(new Utils.MessageEventImmersive());
    }

    @Override
    public void onDialogNeutralClick(int requestCode) {
        // request immersive mode again
        EventBus.getDefault().post(new Utils.MessageEventImmersive());
    }

    @Override
    public void onDialogItemClick(int requestCode, int itemReq) {
        // request immersive mode again
        EventBus.getDefault().post(new Utils.MessageEventImmersive());
    }

    @Override
    public void onDialogInputClick(int requestCode, String idDialog, String value) {
        // request immersive mode again
        EventBus.getDefault().post(new Utils.MessageEventImmersive());
    }



    /**
     * Called by RVA_UserTopDash with the tapped user and its adapter position; the body is empty.
     */
    @Override
    public void onListFragmentInteraction(DashTopUser item, int position) {

    }

    /**
     * Called by RVA_Menu_Vertical with the tapped course and its position; the body is empty.
     */
    @Override
    public void onListFragmentInteraction(Course item, int position) {

    }
}

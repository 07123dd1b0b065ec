package com.lorrolio.apps.igub2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Question;
import com.lorrolio.apps.igub2.rvas.RVA_Questions;

import java.util.ArrayList;

/**
 * One page of the correction: a list of questions (the wrong, blank or correct ones) with their
 * answers marked, or a notice when there are none.
 */
public class FRAG_C_QUESTIONS extends Fragment {

    private ArrayList<Question> questions = new ArrayList<>();

    public static FRAG_C_QUESTIONS newInstance(ArrayList<Question> questions) {
        FRAG_C_QUESTIONS fragment = new FRAG_C_QUESTIONS();
        Bundle args = new Bundle();
        // The list travels as a Serializable argument and is read back in onCreate.
        args.putSerializable("questions", questions);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getSerializable("questions") != null) {
            questions = (ArrayList<Question>) getArguments().getSerializable("questions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_correction_questions, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        TextView empty = view.findViewById(R.id.empty_text);

        recyclerView.setAdapter(new RVA_Questions(questions, null));
        empty.setVisibility(questions.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }
}

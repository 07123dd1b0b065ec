/*
 * Binds the dialog_testing layout: a RelativeLayout root with one CheckBox and two EditText
 * fields, all held as non-null public fields. The inflate overloads build the tree and pass it to
 * bind. bind finds the three children in order and throws naming the first absent id, then casts
 * the root only once all three are found.
 */
package com.lorrolio.apps.igub2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrolio.apps.igub2.R;

public final class DialogTestingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox devDebug;

  @NonNull
  public final EditText impersonateDebug;

  @NonNull
  public final EditText urlDebug;

  private DialogTestingBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox devDebug,
      @NonNull EditText impersonateDebug, @NonNull EditText urlDebug) {
    this.rootView = rootView;
    this.devDebug = devDebug;
    this.impersonateDebug = impersonateDebug;
    this.urlDebug = urlDebug;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTestingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the inflated root gets no layout params from a container, which suits
    // content handed to a dialog afterward.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTestingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attaching is done by addView below, so parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_testing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTestingBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so the error can name the missing one.
    int id;
    // The order matters for the error: if dev_debug resolves but impersonate_debug is missing, id
    // holds R.id.impersonate_debug, url_debug is never looked up, and the message names
    // impersonate_debug.
    missingId: {
      id = R.id.dev_debug;
      CheckBox devDebug = ViewBindings.findChildViewById(rootView, id);
      if (devDebug == null) {
        break missingId;
      }

      id = R.id.impersonate_debug;
      EditText impersonateDebug = ViewBindings.findChildViewById(rootView, id);
      if (impersonateDebug == null) {
        break missingId;
      }

      id = R.id.url_debug;
      EditText urlDebug = ViewBindings.findChildViewById(rootView, id);
      if (urlDebug == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed, so a root that is not a
      // RelativeLayout throws a ClassCastException here.
      return new DialogTestingBinding((RelativeLayout) rootView, devDebug, impersonateDebug,
          urlDebug);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

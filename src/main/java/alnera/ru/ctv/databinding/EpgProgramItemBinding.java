/*
 * Holds typed references to the views of the epg_program_item layout, whose root is a
 * ConstraintLayout. inflate creates the layout and passes it to bind, which finds four children by
 * id; layoutOfProgram is the root itself, so it needs no lookup. A missing child stops bind with a
 * NullPointerException naming that id.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

public final class EpgProgramItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout epgTextLinearLayout;

  /**
   * Same object as the root returned by getRoot().
   */
  @NonNull
  public final ConstraintLayout layoutOfProgram;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ImageButton playImageView;

  @NonNull
  public final TextView programTextView;

  private EpgProgramItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout epgTextLinearLayout, @NonNull ConstraintLayout layoutOfProgram,
      @NonNull TextView nameTextView, @NonNull ImageButton playImageView,
      @NonNull TextView programTextView) {
    this.rootView = rootView;
    this.epgTextLinearLayout = epgTextLinearLayout;
    this.layoutOfProgram = layoutOfProgram;
    this.nameTextView = nameTextView;
    this.playImageView = playImageView;
    this.programTextView = programTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpgProgramItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EpgProgramItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.epg_program_item, parent, false);
    // A true attachToParent requires a non-null parent; the view is added after inflating
    // unattached, not by the inflater.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpgProgramItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in a fixed order and the first failure wins; e.g. with name_text_view absent,
    // epg_text_linear_layout passes and the error names name_text_view even if later ids are also
    // missing.
    missingId: {
      id = R.id.epg_text_linear_layout;
      LinearLayout epgTextLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (epgTextLinearLayout == null) {
        break missingId;
      }

      // Taken from the root rather than by id, so this step cannot break out; it throws
      // ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout layoutOfProgram = (ConstraintLayout) rootView;

      id = R.id.name_text_view;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.play_image_view;
      ImageButton playImageView = ViewBindings.findChildViewById(rootView, id);
      if (playImageView == null) {
        break missingId;
      }

      id = R.id.program_text_view;
      TextView programTextView = ViewBindings.findChildViewById(rootView, id);
      if (programTextView == null) {
        break missingId;
      }

      return new EpgProgramItemBinding((ConstraintLayout) rootView, epgTextLinearLayout,
          layoutOfProgram, nameTextView, playImageView, programTextView);
    }
    // id still holds the value of the failed step, since every lookup sets it first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

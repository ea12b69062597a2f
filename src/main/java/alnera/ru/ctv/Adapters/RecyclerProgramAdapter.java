/*
 * Binds a list of EpgProgramm items to rows that show a time range with the title, plus a
 * description, using time zone settings read once in the constructor. During binding, rows whose
 * time span contains the current time get a bold description and a highlighted background. The
 * first such position is stored in currentPosition, which getPosition exposes and setPos
 * overrides. Clicking a title reports that row's position to the listener set by
 * registerEpgClickListener.
 */
package alnera.ru.ctv.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import alnera.ru.ctv.R;
import alnera.ru.datachannels.EpgProgramm;
import alnera.ru.mathlibrary.SettingsManager;
import alnera.ru.mathlibrary.TimeEpg;

public class RecyclerProgramAdapter extends RecyclerView.Adapter<RecyclerProgramAdapter.ViewHolder> {

    /**
     * The list is stored by reference, not copied, and getItemCount treats a null list as empty.
     */
    private List<EpgProgramm> epgProgramLists;
    private LayoutInflater layoutInflater;
    private String user_time_zone;
    private String user_minutes;
    private boolean flagTz = false;
    private int currentPosition = 0;
    /**
     * This flag is set after the first current program is bound and is never reset, so later binds
     * never move currentPosition; only setPos can change it after that.
     */
    private boolean is_setCurPos = false;
    private EpgInterface epgInterface;

    public RecyclerProgramAdapter(Context context, List<EpgProgramm> epgProgramLists) {
        this.epgProgramLists = epgProgramLists;
        this.layoutInflater = LayoutInflater.from(context);
        if (context != null) {
            this.user_time_zone = SettingsManager.UserTimeZone.getUserTimeZone(context);
            this.user_minutes = SettingsManager.UserTimeZone.getUserMinutesTimeZone(context);
            this.flagTz = SettingsManager.UserTimeZone.getMoscowFlag(context);
        } else {
            // Without a context the zone settings fall back to the fixed strings "3" and "0", and
            // flagTz stays false.
            this.user_time_zone = "3";
            this.user_minutes = "0";
        }
    }

    @Override
    public RecyclerProgramAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.epg_panel_program_item, parent, false);
        return new RecyclerProgramAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        String timeStart = epgProgramLists.get(position).getTimestart();
        String timeStop = epgProgramLists.get(position).getTimestop();
        String name = epgProgramLists.get(position).getTitle();
        String epg = epgProgramLists.get(position).getDesc();

        String fullName;
        String fullEpg;

        // The title line stays blank unless both start and stop are known; otherwise TimeEpg
        // formats the span in the user's zone and the span is placed before the title.
        if (timeStart != null && timeStop != null) {
            fullName = TimeEpg.getTimeTeleprogramm(timeStart, timeStop, user_time_zone, user_minutes, flagTz) + " " + name;
        } else {
            fullName = "";
        }

        // A null or empty description is replaced with the placeholder text so the row never shows
        // an empty description.
        if (epg != null && epg.length() > 0) {
            fullEpg = epg;
        } else {
            fullEpg = "Описание отсутствует";
        }

        holder.epgOfProgram.setText(fullEpg);
        holder.nameOfProgram.setText(fullName);
        // The highlight depends only on the time check, while the focus tint below depends on
        // currentPosition, so after setPos moves it a row can be tinted without being highlighted.
        if (TimeEpg.itIsCurrentTimeProgram(timeStart, timeStop, user_minutes)) {
            if (!is_setCurPos) {
                currentPosition = position;
            }
            is_setCurPos = true;
            holder.epgOfProgram.setTypeface(null, Typeface.BOLD);
            holder.layoutOfProgram.setBackgroundResource(R.drawable.background_current_layout_epg);
        } else {
            // Both branches set the typeface and background explicitly because a recycled holder
            // keeps whatever the previous row set.
            holder.epgOfProgram.setTypeface(null, Typeface.NORMAL);
            holder.layoutOfProgram.setBackgroundColor(Color.TRANSPARENT);

        }

        // The lambda calls epgInterface without a null check, so registerEpgClickListener must be
        // called before any title can be clicked.
        holder.nameOfProgram.setOnClickListener(view -> epgInterface.onEpgItemClick(position));

        // Only the row at currentPosition gets the white tint; every other row gets the darker
        // tint, which also clears a white tint left on a recycled holder.
        if (currentPosition == position) {
            holder.focusImage.setColorFilter(holder.focusImage.getContext().getResources().getColor(R.color.colorWhite),
                    PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.focusImage.setColorFilter(holder.focusImage.getContext().getResources().getColor(R.color.colorAlphaMoreBlack),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    public int getPosition() {
        return currentPosition;
    }

    public void setPos(int pos) {
        this.currentPosition = pos;
    }

    @Override
    public int getItemCount() {

        if (epgProgramLists != null) {
            return epgProgramLists.size();
        } else {
            return 0;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutOfProgram;
        TextView nameOfProgram;
        TextView epgOfProgram;
        ImageView focusImage;

        ViewHolder(View itemView) {
            super(itemView);

            layoutOfProgram = itemView.findViewById(R.id.layout_of_program);
            nameOfProgram = itemView.findViewById(R.id.name_of_program);
            epgOfProgram = itemView.findViewById(R.id.epg_of_program);
            focusImage = itemView.findViewById(R.id.focusImage);
        }

    }

    public void registerEpgClickListener(EpgInterface epgInterface) {
        this.epgInterface = epgInterface;
    }

    public interface EpgInterface {
        void onEpgItemClick(int position);
    }
}

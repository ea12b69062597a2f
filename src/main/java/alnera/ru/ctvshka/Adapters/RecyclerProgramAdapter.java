/*
 * Lists EPG programmes in a RecyclerView. Each row shows the start time from TimeEpg plus the
 * title, and the description or a fallback text. The time zone hours, minutes and Moscow flag are
 * read once from SettingsManager at construction and passed to every TimeEpg call. Binding marks
 * the programme airing now in bold with a highlight background, and it records the first such
 * position so the caller can scroll there through getPosition. Clicks on a programme name are
 * forwarded by position through EpgInterface, which must be registered before any click.
 */
package alnera.ru.ctvshka.Adapters;

import android.content.Context;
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

import alnera.ru.ctvshka.R;
import alnera.ru.datachannels.EpgProgramm;
import alnera.ru.mathlibrary.SettingsManager;
import alnera.ru.mathlibrary.TimeEpg;

public class RecyclerProgramAdapter extends RecyclerView.Adapter<RecyclerProgramAdapter.ViewHolder> {
    /**
     * Stays false when the constructor gets no context.
     */
    private boolean flagTz = false;
    private int currentPosition = 0;
    /**
     * Once set, later binds never move currentPosition to another live programme; only setPos can.
     */
    private boolean is_setCurPos = false;
    private LayoutInflater layoutInflater;
    private List<EpgProgramm> epgProgramLists;
    private String user_time_zone, user_minutes;

    private EpgInterface epgInterface;

    // interface for onClick EPG
    public interface EpgInterface{
        void onEpgItemClick(int pos);
    }

    public RecyclerProgramAdapter(Context c, List<EpgProgramm> epgPrograms){
        this.epgProgramLists = epgPrograms;

        this.layoutInflater = LayoutInflater.from(c);

        // Without a context the zone strings default to "3" and "0".
        if(c != null) {
            // get user timezone settings
            user_time_zone = SettingsManager.UserTimeZone.getUserTimeZone(c);
            user_minutes = SettingsManager.UserTimeZone.getUserMinutesTimeZone(c);
            flagTz = SettingsManager.UserTimeZone.getMoscowFlag(c);
        }
        else {
            user_time_zone = "3";
            user_minutes = "0";
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if(epgProgramLists != null){
            return epgProgramLists.size();
        }
        else return 0;
    }

    /**
     * @return the position to which you want to scroll
     */
    public int getPosition() {
        return currentPosition;
    }
    /**
     * structure which describes one item in recycle view
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        TextView epgOfProgram, nameOfProgram;
        ImageView focusImage;
        LinearLayout layoutOfProgram;

        ViewHolder(View itemView) {
            super(itemView);
            layoutOfProgram = itemView.findViewById(R.id.I1l1II1l1I);
            nameOfProgram = itemView.findViewById(R.id.DRlg);
            epgOfProgram = itemView.findViewById(R.id.lIlIlll);
            focusImage = itemView.findViewById(R.id.I11IIlllI1);
        }
    }

    /**
     * change the text item
     * @param vh view holder of one item to change the text
     * @param position position of one item in onBindViewHolder method
     * also this method highlights the current broadcast
     */
    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        String start = epgProgramLists.get(position).getTimestart();
        String stop = epgProgramLists.get(position).getTimestop();
        String name = epgProgramLists.get(position).getTitle();
        String opis = epgProgramLists.get(position).getDesc();
        String programm_content = "";

        // If either time is missing, the name line stays empty, and the title is left out too.
        if((start != null) && (stop != null)) {

            String timeStart = TimeEpg.getTimeTeleprogramm(start, stop, user_time_zone, user_minutes, flagTz);
            programm_content = timeStart + " " + name;
        }

        // A null or empty description is replaced by the fixed "no description" text.
        if(opis == null || opis.length() <= 0){
            opis = "Описание отсутствует";
        }

        vh.epgOfProgram.setText(opis);
        vh.nameOfProgram.setText(programm_content);
        // currentPosition is recorded only when the live row is actually bound. RecyclerView binds
        // rows lazily, so getPosition returns 0 until that row has been bound.
        if(TimeEpg.itIsCurrentTimeProgram(start, stop, user_minutes)){
            if(!is_setCurPos){
                currentPosition = position;
            }
            is_setCurPos = true;
            vh.epgOfProgram.setTypeface(null, Typeface.BOLD);
            vh.layoutOfProgram.setBackgroundResource(R.drawable.l1lllIlIl1);
        }else {
            vh.epgOfProgram.setTypeface(null, Typeface.NORMAL);
            vh.layoutOfProgram.setBackgroundColor(0);
        }

        // The lambda captures the position at bind time, and epgInterface is read at click time.
        vh.nameOfProgram.setOnClickListener(v -> epgInterface.onEpgItemClick(position));

        // The blue tint follows currentPosition, not the live state. Example: after setPos(5), row
        // 5 is tinted blue while live row 2 stays bold.
        if(currentPosition == position){
            vh.focusImage.setColorFilter(vh.focusImage.getContext()
                    .getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);

        }
        else {
            vh.focusImage.setColorFilter(vh.focusImage.getContext()
                    .getResources().getColor(R.color.IlI1I1Illl), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View currentRow = layoutInflater.inflate(R.layout.I1l1II11l1, viewGroup, false);
        return new ViewHolder(currentRow);
    }
    // set listener for onClick EPG
    public void registerEpgClickListener(EpgInterface eInterface){
        this.epgInterface = eInterface;
    }

    /**
     * Does not notify the adapter, so the tint moves only when rows are bound again.
     */
    public void setPos(int pos){
        this.currentPosition = pos;
    }
}

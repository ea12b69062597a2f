/*
 * Shows the saved program schedule of one channel, identified by the "key" argument, in a vertical
 * list. When the view is created an AsyncTask reads the schedule from storage off the main thread.
 * Back on the main thread it builds the adapter, jumps to the program airing now, tells the host
 * loading is complete and reports a statistics event. The host moves the highlighted program with
 * scrollUp and scrollDown, and the close button asks the host to close through
 * FragmentEpgInterface.
 */
package alnera.ru.ctv.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import alnera.ru.ctv.Adapters.RecyclerProgramAdapter;
import alnera.ru.ctv.R;
import alnera.ru.ctv.Statitics.ApplicationStatisticsReporter;
import alnera.ru.datachannels.EpgProgramm;
import alnera.ru.mathlibrary.FileManager;
import alnera.ru.mathlibrary.SettingsManager;
import alnera.ru.mathlibrary.TimeEpg;

public class FragmentEpg extends Fragment implements RecyclerProgramAdapter.EpgInterface {

    private String key;
    private List<EpgProgramm> epgProgramms;
    private RecyclerView recyclerProgramList;
    private RecyclerProgramAdapter recyclerProgramAdapter;
    private FragmentEpgInterface fragmentEpgInterface;

    private ImageView closeEpgButton;

    private Context context;

    public static FragmentEpg createFragmentEpg(){
        return new FragmentEpg();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments with a "key" entry, which createFragmentEpg does not supply.
        key = getArguments().getString("key");
        context = getContext();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epg_layout, container, false);
        if(context == null) {
            context = getContext();
        }
        recyclerProgramList = view.findViewById(R.id.recycler_program_list);
        closeEpgButton = view.findViewById(R.id.closeEpgButton);

        closeEpgButton.setOnClickListener(v -> {
            if(fragmentEpgInterface != null){
                fragmentEpgInterface.closeEpg();
            }
        });

        new TaskLoadEpg().execute(key);
        return view;
    }

    /**
     * Moves the highlight one program up, and redraws both the new row and the one it left. For
     * example, position 5 becomes 4, and rows 4 and 5 are refreshed. At position 0 nothing
     * happens, and before loading finishes the adapter is null.
     */
    public void scrollUp(){
        if(recyclerProgramAdapter != null){
            int pos = recyclerProgramAdapter.getPosition() - 1;
            if(pos >= 0){
                recyclerProgramList.smoothScrollToPosition(pos);
                recyclerProgramAdapter.setPos(pos);
                recyclerProgramAdapter.notifyItemChanged(pos);
                recyclerProgramAdapter.notifyItemChanged(pos + 1);
            }
        }
    }

    /**
     * Mirror of scrollUp: stops at the last item and refreshes the new row and the one above it.
     */
    public void scrollDown(){
        if(recyclerProgramAdapter != null){
            int pos = recyclerProgramAdapter.getPosition() + 1;
            if(pos < recyclerProgramAdapter.getItemCount()){
                recyclerProgramList.smoothScrollToPosition(pos);
                recyclerProgramAdapter.setPos(pos);
                recyclerProgramAdapter.notifyItemChanged(pos);
                recyclerProgramAdapter.notifyItemChanged(pos - 1);
            }
        }
    }

    /**
     * Scrolls to the first program whose start and stop times contain the current time in the
     * user's minute offset, which is "0" without a context. It only scrolls the list and does not
     * change the adapter's highlighted position.
     */
    private void setOnCurrentPosition(){
        String mTimeZone = "0";
        if(context != null) {
            mTimeZone = SettingsManager.UserTimeZone.getUserMinutesTimeZone(context);
        }
        if(epgProgramms != null){
            for(int i = 0; i < epgProgramms.size(); i++){
                boolean flag = TimeEpg.itIsCurrentTimeProgram(epgProgramms.get(i).getTimestart(), epgProgramms.get(i).getTimestop(), mTimeZone);
                if(flag){
                    recyclerProgramList.scrollToPosition(i);
                    break;
                }
            }
        }
    }

    /**
     * Runs once on the main thread after loading. epgProgramms stays null if no context was
     * available. The 60 s redraw is posted a single time, not repeated.
     */
    private void setAdapterProcedure(){
        recyclerProgramAdapter = new RecyclerProgramAdapter(getContext(), epgProgramms);
        recyclerProgramAdapter.registerEpgClickListener(this);
        recyclerProgramList.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerProgramList.setAdapter(recyclerProgramAdapter);
        setOnCurrentPosition();
        if(fragmentEpgInterface != null){
            fragmentEpgInterface.completeEpg();
        }
        Handler handler = new Handler();
        handler.postDelayed(() -> recyclerProgramAdapter.notifyDataSetChanged(), 60000);
        ApplicationStatisticsReporter.sendWatchScreenTvProgram();
    }

    /**
     * Clicks on individual programs are ignored.
     */
    @Override
    public void onEpgItemClick(int position) {}

    private void setUpFunction(String key){
        epgProgramms = FileManager.loadEpgFromId(context, key);
    }

    /**
     * Inner task: doInBackground fills epgProgramms from storage, and onPostExecute builds the
     * list on the main thread only after that read has finished.
     */
    class TaskLoadEpg extends AsyncTask<String, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            if(context != null){
                setUpFunction(strings[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setAdapterProcedure();
        }
    }

    public void setOnFragmentInterface(FragmentEpgInterface fragmentEpgInterface){
        this.fragmentEpgInterface = fragmentEpgInterface;
    }

    public interface  FragmentEpgInterface{
        void closeEpg();
        void completeEpg();
    }
}

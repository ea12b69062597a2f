package alnera.ru.ctvshka.Fragments;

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

import alnera.ru.ctvshka.Adapters.RecyclerProgramAdapter;
import alnera.ru.ctvshka.R;
import alnera.ru.datachannels.EpgProgramm;
import alnera.ru.mathlibrary.FileManager;
import alnera.ru.mathlibrary.SettingsManager;
import alnera.ru.mathlibrary.TimeEpg;

/**
 * Shows the EPG list for the key passed in the "key" argument. It loads the list off the main
 * thread and tells the listener when the list is ready or should close.
 */
public class FragmentEpg extends Fragment implements RecyclerProgramAdapter.EpgInterface
{

    public interface FragmentEpgInterface{ //интерфейс для обратного вызова

        public void closeEpg(); //метод, отправляющий команду закрыть ЭПГ

        public void completeEpg(); //метод, который отправляется, когда загрузилось окно ЭПГ

    }

    private FragmentEpgInterface fragmentEpgInterface; //экземпляр интерфейса для обратного вызова

    private RecyclerProgramAdapter recyclerProgramAdapter; //экземпляр адаптера
    private RecyclerView recyclerProgramList; //экземпляр recyclerview
    private List<EpgProgramm> epgProgramms; //экземпляры EPG передач
    private String key; //переменная, в которой хранится ключ EPG
    private ImageView closeEpgButton; //кнопка закрытия EPG
    private Context context;

    /**
     * onCreate reads "key" from the arguments, so callers set a Bundle with that string before the
     * fragment is attached.
     */
    public static FragmentEpg createFragmentEpg() //метод для создания фрагмента
    {
        return new FragmentEpg();
    }

    /**
     * Runs on the main thread from onPostExecute. epgProgramms may still be null here if no
     * context was available while loading.
     */
    private void setAdapterProcedure() //метод для отображения данных EPG
    {

        recyclerProgramAdapter = new RecyclerProgramAdapter(getContext(), epgProgramms); //инициализация адаптера

        recyclerProgramAdapter.registerEpgClickListener(this); //задача метода обратного вызова для адаптера

        recyclerProgramList.setLayoutManager(new LinearLayoutManager(getActivity())); //инициализация лайаут менеджера recyclerview

        recyclerProgramList.setAdapter(recyclerProgramAdapter); //установка адаптера

        // Scrolling needs the layout manager and adapter, so this call stays after setAdapter.
        setOnCurrentPosition(); //оставновка recyclerview на ту позицию, где находится текущая телепередача

        if( fragmentEpgInterface != null ) fragmentEpgInterface.completeEpg(); //если есть интерфейс для обратного вызова
        //то отправляем сигнал, что ЭПГ загружен

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Redraws the whole list once, 60*1000 ms (one minute) after loading, so the
                // on-air row can move on. Each load posts it only once; it does not repeat.
                recyclerProgramAdapter.notifyDataSetChanged();
            }
        }, 60*1000);

    }

    /**
     * Scrolls to the first programme TimeEpg reports as on air for the user's time zone. Without a
     * context the zone stays "0". With a null list or no match, nothing scrolls.
     */
    private void setOnCurrentPosition()
    {

        String timeZone  ="0"; //переменная для получения часового пояса
        if( context != null ) timeZone = SettingsManager.UserTimeZone.getUserMinutesTimeZone(context);//полычение минут (в формате строки) пользователя
        if( epgProgramms != null ) for( int i = 0; i < epgProgramms.size(); i++ ) //пробег по EPG
        {
            if( TimeEpg.itIsCurrentTimeProgram( epgProgramms.get(i).getTimestart(), epgProgramms.get(i).getTimestop(), timeZone ) )//если это телепередача, которая в эфире, то
            {
                recyclerProgramList.scrollToPosition(i); //скролл к этой передаче
                break; //прерывание цикла
            }

        }

    }

    /**
     * Called on the background thread; the list is read later on the main thread by
     * setAdapterProcedure.
     */
    private void setUpFunction(String key) //метод для получения данных EPG
    {
        epgProgramms = FileManager.loadEpgFromId( context, key ); //получение ЭПГ
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        key = getArguments().getString("key"); //получение ключа из аргументов
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {

        View view = inflater.inflate(2131558468, container, false); //инициализация разметки

        // context is normally taken in onCreate; this covers the case where it was still null
        // then.
        if( context == null ) context = getContext();

        recyclerProgramList = view.findViewById(R.id.ll11II1l1I); //инициализация (отображение) recyclerview

        closeEpgButton = view.findViewById(R.id.lllI1lI1lI); //инициализация кнопки закрытия EPG
        closeEpgButton.setOnClickListener( (View v) -> {

            if( fragmentEpgInterface != null ) fragmentEpgInterface.closeEpg(); //если есть экземпляр интерфейса для обратного вызова,
            //то отправляем сигнал на необходимость закрыть EPG

        });
        // Runs on every view creation, so recreating the view reloads the EPG through FileManager.
        new TaskLoadEpg().execute( key ); //запуск AsyncTask'и

        return view;

    }

    class TaskLoadEpg extends AsyncTask<String, Void, Void> //класс AsyncTaskи
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... info)
        {

            // Without a context nothing is loaded, and epgProgramms keeps its previous value.
            if( context != null ) setUpFunction( info[0] ); //загрузка ЭПГ
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            setAdapterProcedure(); //установка адаптера с ЭПГ данными
        }

    }

    /**
     * Moves the adapter's selected row down by one and stops at the last item. Does nothing until
     * the list has been loaded.
     */
    public void scrollDown() //метод для скршла вниз
    {

        if( recyclerProgramAdapter != null ) //если адаптер != null
        {

            int pos = recyclerProgramAdapter.getPosition() + 1; //получение текущей позиции и инкремент
            if( pos < recyclerProgramAdapter.getItemCount() ) //если не выходим за рамки
            {
                recyclerProgramList.smoothScrollToPosition(pos); //скрол
                recyclerProgramAdapter.setPos(pos); //установка позиции выбранного элемента
                recyclerProgramAdapter.notifyItemChanged(pos); //отправляем сигнал заполнить
                // Both the new row and the row just left are rebound so the highlight moves.
                recyclerProgramAdapter.notifyItemChanged(pos - 1); //уведомляем на заполнение (поскольку в этой методе по умолчанию
                //нужно перезаполнять 2 элемента)
            }
        }
    }

    /**
     * Mirror of scrollDown, stopping at row 0.
     */
    public void scrollUp() //метод для скрола вверу
    {

        if( recyclerProgramAdapter != null ) //проверка адаптера на нулл
        {

            int pos = recyclerProgramAdapter.getPosition() - 1; //декремент  позиции
            if( pos >= 0 ) //если позиция не ушла в минус
            {

                recyclerProgramList.smoothScrollToPosition(pos); //скролл
                recyclerProgramAdapter.setPos(pos); //установка текущей позиции
                recyclerProgramAdapter.notifyItemChanged(pos); //уведомление адаптера о необхимости заполнить элемент
                // Rebinds the row the selection just left.
                recyclerProgramAdapter.notifyItemChanged(pos + 1);

            }

        }

    }

    @Override
    public void onEpgItemClick(int position) //метод получения данных нажатия (нажатие на 1 кнопку)
    {
    }

    /**
     * If no listener is set, the ready and close signals are simply dropped.
     */
    public void setOnFragmentInterface(FragmentEpgInterface fragmentEpgInterface) //метод инициализации обратного вызова
    {
        this.fragmentEpgInterface = fragmentEpgInterface;
    }

}

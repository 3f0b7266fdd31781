/*
 * Shows the category list for the parent ShopFrg and tells it which category is picked. On each
 * resume it reloads the categories from the local database, builds a fresh ClassifyListAdapter,
 * highlights the first row and reports that row's code to the parent. A tap highlights the tapped
 * row and reports its code. Both reports go through onFragmentInteraction with -1 as the menu
 * argument.
 */
package com.talbeza.mobilepos.commodity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.lanrefen.healson.base.BaseFrg;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.commodity.bean.CodeInforBean;
import com.talbeza.mobilepos.mallorder.ShopFrg;

import java.util.ArrayList;

public class ClassifyFragment extends BaseFrg {
    private ListView listForClassify;
    private HousekeepingApplication myApplication;
    private ArrayList<CodeInforBean> classifyTable;
    private OnFragmentInteractionListener listener = null;
    private ClassifyListAdapter adapter;

    public ClassifyFragment() {
        // Required empty public constructor
    }
    /**
     * Returns null until onResume has built the first adapter.
     */
    public ClassifyListAdapter getAdapter(){
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.fragment_classify;
    }

    @Override
    public void initView(View view) {
        myApplication = HousekeepingApplication.getApplication();
        listForClassify = view.findViewById(R.id.list_fragment_classify);
        // Highlighting and reporting happen only when the fragment has a parent fragment.
        // notifyDataSetInvalidated makes the list redraw, so the old row loses the highlight and
        // the new one gains it.
        listForClassify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopFrg shopFrg = (ShopFrg) getParentFragment();
                if (shopFrg != null){
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetInvalidated();
                    ((ShopFrg) getParentFragment()).onFragmentInteraction(-1, classifyTable.get(position).getCodeNo());
                }
            }
        });
    }
    @Override
    public void onResume(){
        super.onResume();

        // The table is reloaded on every resume, so coming back to the page drops the earlier
        // selection and starts again at row 0.
        classifyTable = myApplication.getDBAdapter().getClassifyTable();
        adapter = new ClassifyListAdapter(classifyTable, this.getActivity());
        listForClassify.setAdapter(adapter);
        adapter.setSelectedPosition(0);
        adapter.notifyDataSetInvalidated();
        listForClassify.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // An empty table reports nothing to the parent, since there is no first code to send.
        if (classifyTable.size() !=0 ) ((ShopFrg) getParentFragment()).onFragmentInteraction(-1, classifyTable.get(0).getCodeNo());
    }

    @Override
    public void fillData() {

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int menu, String name);
    }
}

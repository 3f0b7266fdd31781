/*
 * Shows a titled horizontal strip of photo attachments and lets the user add local photos through
 * PhotosActivity or view and delete them through ShowPhotoActivity. The title, a request-code
 * offset and a show-only flag travel as arguments, so they survive recreation, and onCreate reads
 * them back. The offset times 1000 sets this instance's request codes and refresh message code,
 * which keeps several instances in one activity apart. Results update the shared paths list, and a
 * delayed DelayHandler message later tells the adapter to redraw.
 */
package com.obrevan.housekeeping.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanrefen.healson.base.BaseFrg;
import com.lanrefen.healson.view.HorizontalListView;
import com.talbeza.housekeeping.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoCheckFrg extends BaseFrg {

    private TextView titleText;
    private HorizontalListView hListView;
    private HPhotoImgAdapter adapter;
    private String title;
    private int requestCheckPhoto;
    private int requestShowPhoto;
    private ArrayList<Attach> paths;
    private boolean isShow;
    private static final int REQUEST_CHECK_PHOTO=102;
    private static final int REQUEST_SHOW_PHOTO=103;
    private int msgWhatOffset;
    private static final int MAX_PIC=10;
    private DelayHandler handler;

    /** Used by the system when it recreates the fragment; onCreate reads back its arguments. */
    public PhotoCheckFrg() {
        paths=new ArrayList<>();
    }

    /**
     * Arguments are written to the bundle instead of fields, so they are still there when the
     * system recreates the fragment through the empty constructor.
     */
    public PhotoCheckFrg(String title, int requestCodeOffset, boolean isShow) {
        this();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("requestCodeOffset", requestCodeOffset);
        args.putBoolean("isShow", isShow);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.title = getArguments().getString("title");
        this.isShow = getArguments().getBoolean("isShow");
        // With an offset of 2 this gives 2000, so the photo request codes become 2102 and 2103 and
        // the refresh message code 2010.
        this.msgWhatOffset=getArguments().getInt("requestCodeOffset")*1000;
        requestCheckPhoto=msgWhatOffset+REQUEST_CHECK_PHOTO;
        requestShowPhoto=msgWhatOffset+REQUEST_SHOW_PHOTO;
        handler=new DelayHandler(PhotoCheckFrg.this,msgWhatOffset);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.frg_mdc_photo_check;
    }

    @Override
    public void initView(View view) {
        titleText = view.findViewById(R.id.tv_name);
        hListView = view.findViewById(R.id.hlv_record);

    }

    @Override
    public void fillData() {


        titleText.setText(title);
        adapter=new HPhotoImgAdapter (isShow,paths);
        hListView.setAdapter(adapter);
        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Maps a clicked cell back to an index into paths: in edit mode, cell 0 opens the
                // picker and cell n shows photo n-1.
                if(!isShow){
                    if(position==0){
                        showAllPics();
                    }else{
                        showPhoto(position-1);
                    }
                }else{
                    showPhoto(position);
                }
            }
        });
    }
    private void showAllPics(){
        // The picker is not opened once ten or more photos are attached.
        if(paths.size()>=MAX_PIC){
            showToast("最多选择"+MAX_PIC+"张照片");
            return;
        }
        Intent intent = new Intent(getActivity(), PhotosActivity.class);
        List<String> checkedPhotoPath = new ArrayList<String>();
        for(Attach attach:paths){
            if(attach.getId()==Attach.TYPE_LOCAL){
                checkedPhotoPath.add(attach.getPath());
            }
        }
        // The picker's limit counts the local photos it is handed back as re-selectable. With 2
        // server photos and 3 local ones it gets 10 - 5 + 3 = 8.
        intent.putExtra("max", MAX_PIC-paths.size()+checkedPhotoPath.size());
        intent.putStringArrayListExtra("checked_paths", (ArrayList<String>) checkedPhotoPath);
        startActivityForResult(intent, requestCheckPhoto);
    }
    public void showPhoto(int pos){
        Intent i=new Intent(getActivity(),ShowPhotoActivity.class);
        // The whole list is passed, server photos included, and pos indexes into that same list.
        i.putParcelableArrayListExtra("photo_attachs",paths);
        i.putExtra("position",pos);
        startActivityForResult(i,requestShowPhoto);
    }

    public void refreshList(){
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's result replaces every local photo, while server photos keep their order.
        // Newly chosen paths are appended after them, in the order returned.
        if(requestCode==requestCheckPhoto){
            if(resultCode== Activity.RESULT_OK){
                List<String> photoPaths = data.getStringArrayListExtra("checked_urls");
                List<Attach> localAttachs = new ArrayList<>();
                for(Attach attach:paths){
                    if(attach.getId()==Attach.TYPE_LOCAL){
                        localAttachs.add(attach);
                    }
                }

                paths.removeAll(localAttachs);

                for(String path:photoPaths){
                    Attach attach = new Attach();
                    attach.setId(Attach.TYPE_LOCAL);
                    attach.setPath(path);
                    paths.add(attach);
                }
                final Message message = Message.obtain();
                // The message code carries this fragment's offset, matching the id that
                // DelayHandler was created with, so only this fragment's handler refreshes.
                message.what=msgWhatOffset+DelayHandler.MSG_REFRESH_LIST;
                handler.sendMessageDelayed(message, 500);
            }
        }

        if (requestCode == requestShowPhoto) {
            if (resultCode == Activity.RESULT_OK) {
                final List<Attach> delAttachs = data.getParcelableArrayListExtra("del_attachs");
                List<Attach> delViewAttach = new ArrayList<>();
                for(Attach delAttach:delAttachs)
                {
                    for (Attach viewAttach : paths) {

                        // Deleted photos are matched by path, not identity, so every entry sharing
                        // a deleted path is removed.
                        if (delAttach.getPath().equals(viewAttach.getPath())) {
                            delViewAttach.add(viewAttach);
                        }
                    }
                }
                paths.removeAll(delViewAttach);
                final Message message = Message.obtain();
                message.what=msgWhatOffset+DelayHandler.MSG_REFRESH_LIST;
                handler.sendMessageDelayed(message, 500);
            }
        }
    }

    /**
     * Returns the live list. Changes made through it show only after the adapter is next notified.
     */
    public List<Attach> getPaths(){
        return paths;
    }
    /**
     * Appends without checking for duplicates and without notifying the adapter.
     */
    public void addPaths(List<Attach> list){
        paths.addAll(list);
    }
}

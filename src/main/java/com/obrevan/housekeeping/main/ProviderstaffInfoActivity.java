/*
 * Shows the provider staff record held by HousekeepingApplication, lets the user edit its fields
 * one dialog at a time, and sends the whole record to the server on save. onCreate builds the
 * views, then fillData copies the record into the labels and seeds the birthday calendar. Each
 * dialog's confirm step writes the new value both to its label and to the shared info object, so
 * the screen and the record stay in step. The title-bar save button runs uploadHead. That method
 * first uploads a newly picked head photo, if there is one, and then calls save, which checks the
 * record and posts it as a form body. Every dialog reads info, and the date picker also reads
 * calendar, so fillData must have run before any row is tapped.
 */
package com.obrevan.housekeeping.main;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.login.SpUtils;
import com.obrevan.housekeeping.login.bean.JzProviderStaffDto;
import com.obrevan.housekeeping.photo.PhotosActivity;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.db.dict.DictServer;
import com.lanrefen.healson.db.dict.Dictionary;
import com.lanrefen.healson.dialog.ConfirmDialogFrg;
import com.lanrefen.healson.dialog.ListConfirmDialogFrg;
import com.lanrefen.healson.dialog.SimpleConfirmListener;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.CalendarUtils;
import com.lanrefen.healson.util.PatternUtil;
import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;
import com.obrevan.housekeeping.photo.AttachBean;
import com.obrevan.housekeeping.photo.UploadSingle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Calendar;
import java.util.List;

public class ProviderstaffInfoActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * 修改头像请求码
     */
    private static final int requestCheckPhoto = 101;

    /**
     * 待上传
     */
    private String checkPicPath;
    /**
     * Labels for height, weight and marital status. fillData fills them, and chooseHeight,
     * chooseWeight and chooseMaritalstatus update them.
     */
    private TextView height;
    private TextView weight;
    private TextView maritalstatus;

    /**
     * Looks up code names by dictionary title, for example GWZC, HYZK, MZ and WHJYCD. It is used
     * both to show a stored code's name and to list the choices for a code.
     */
    private DictServer dictServer;
    private ImageLoader imageLoader;
    /**
     * Display settings for every head image, the stored photo and the local preview alike. They
     * are built once in onCreate.
     */
    private DisplayImageOptions options;
    private ImageView headImage;
    private TextView seqNOText;
    private TextView positionText;
    private TextView realNameText;
    private TextView phoneNumText;
    private TextView birthdayText;
    private TextView sexText;
    private TextView idCardText;
    private TextView addressText;
    private TextView nationText;
    private TextView literacyText;

    private SharedPreferences sp;

    /**
     * The record that every editor reads and writes. It stays null when the application holds no
     * record, and then onClick turns away every row tap.
     */
    public JzProviderStaffDto info;

    /**
     * Initial date for the birthday picker. initCalendar creates it only when info exists, and
     * onDateSet moves it to each date the user picks.
     */
    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init looks up its views.
        setContentView(R.layout.activity_nurse_work_info);

        sp = SpUtils.getRefreshShare(this);
        setActivityTitle("个人资料");
        registerBackBtn();

        // Saving goes through uploadHead, so a head photo picked earlier is uploaded before the
        // profile is posted.
        setActivityRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadHead();
            }
        });

        dictServer = DictServer.getInstance(getApplicationContext());
        imageLoader = ImageLoader.getInstance();
        // While loading, when the URL is empty and when loading fails, the default head drawable
        // is shown. Images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.normalhead)
                .showImageForEmptyUri(R.drawable.normalhead)
                .showImageOnFail(R.drawable.normalhead).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        sp = SpUtils.getRefreshShare(this);
        // init must run before fillData, which writes into the views that init looked up.
        init();
        fillData();
    }


    private void init() {
        headImage = findViewById(R.id.iv_head);
        // Each row's click listener is this activity. onClick tells the rows apart by view id.
        findViewById(R.id.rl_head).setOnClickListener(this);
        seqNOText = findViewById(R.id.tv_seqNO);
        findViewById(R.id.rl_seqNO).setOnClickListener(this);
        positionText = findViewById(R.id.tv_position);
        findViewById(R.id.rl_position).setOnClickListener(this);
        realNameText = findViewById(R.id.tv_real_name);
        findViewById(R.id.rl_real_name).setOnClickListener(this);
        phoneNumText = findViewById(R.id.tv_phone_num);
        findViewById(R.id.rl_phone_num).setOnClickListener(this);
        birthdayText = findViewById(R.id.tv_birthday);
        findViewById(R.id.rl_birthday).setOnClickListener(this);
        sexText = findViewById(R.id.tv_sex);
        findViewById(R.id.rl_sex).setOnClickListener(this);
        idCardText = findViewById(R.id.tv_idCard);
        findViewById(R.id.rl_idCard).setOnClickListener(this);
        addressText = findViewById(R.id.tv_address);
        findViewById(R.id.rl_address).setOnClickListener(this);
        nationText = findViewById(R.id.tv_nation);
        findViewById(R.id.rl_nation).setOnClickListener(this);
        literacyText = findViewById(R.id.tv_literacy);
        findViewById(R.id.rl_literacy).setOnClickListener(this);
        weight = findViewById(R.id.tv_weight);
        findViewById(R.id.rl_weight).setOnClickListener(this);
        height = findViewById(R.id.tv_height);
        findViewById(R.id.rl_height).setOnClickListener(this);
        maritalstatus = findViewById(R.id.tv_maritalstatus);
        findViewById(R.id.rl_maritalstatus).setOnClickListener(this);
    }

    private void fillData() {
        info = HousekeepingApplication.getProviderStaffDto();
        if (info != null) {
            // The stored photo URL is a path relative to BASE_URL_RES. When it is null, the head
            // view keeps its layout default.
            if (info.getHeadPhotoURL() != null)
                imageLoader.displayImage(
                        HttpOperation.BASE_URL_RES + info.getHeadPhotoURL(), headImage,
                        options);
            seqNOText.setText(StrUtils.defIfNull(info.getSeqNO(), ""));
            // The record stores only a position code. The shown name comes from the dictionary,
            // and an unknown code gives a blank label.
            String positionName = dictServer.queryCodeName("GWZC", info.getPostType());
            positionText.setText(StrUtils.defIfNull(positionName, ""));
            realNameText.setText(StrUtils.defIfNull(info.getName(), ""));
            phoneNumText.setText(StrUtils.defIfNull(info.getPhoneNum(), ""));
            birthdayText.setText(StrUtils.defIfNull(info.getBirthday(), ""));
            // Sex is an Integer code, turned into its label by getSexStr.
            sexText.setText(getSexStr(info.getSex(), ""));
            idCardText.setText(StrUtils.defIfNull(info.getIdCard(), ""));
            addressText.setText(StrUtils.defIfNull(info.getAddress(), ""));
            weight.setText(StrUtils.defIfNull(info.getWeight(), ""));
            height.setText(StrUtils.defIfNull(info.getHeight(), ""));
            String maritalStatusName = dictServer.queryCodeName("HYZK", info.getMaritalStatus());
            maritalstatus.setText(StrUtils.defIfNull(maritalStatusName, ""));
            String nationName = dictServer.queryCodeName("MZ", info.getNation());
            nationText.setText(StrUtils.defIfNull(nationName, ""));
            String literacyName = dictServer.queryCodeName("WHJYCD", info.getLiteracy());
            literacyText.setText(StrUtils.defIfNull(literacyName, ""));
            // The birthday picker reads calendar, so it has to be seeded here from the stored
            // birthday.
            initCalendar();
        }
    }

    @Override
    public void onClick(View v) {
        // Every editor below reads or writes info, so no editor opens until fillData has found a
        // record.
        if (info == null) {
            showToast("服务人员信息不完整");
            return;
        }
        int id = v.getId();
        if (id == R.id.rl_head) {
            choosePic();
        } else if (id == R.id.rl_height) {
            chooseHeight();
        } else if (id == R.id.rl_weight) {
            chooseWeight();
        } else if (id == R.id.rl_maritalstatus) {
            chooseMaritalstatus();
        } else if (id == R.id.rl_position) {
            // The position row is editable only when the package name is not
            // com.talbeza.housekeeping. In that app the row ignores taps.
            if (!getPackageName().equals("com.talbeza.housekeeping"))
                showPositionDialog();
        } else if (id == R.id.rl_real_name) {
            showNameDialog();
        } else if (id == R.id.rl_birthday) {
            chooseTime();
        } else if (id == R.id.rl_idCard) {
            showIdCardDialog();
        } else if (id == R.id.rl_address) {
            showAddressDialog();
        } else if (id == R.id.rl_sex) {
            showSexDialog();
        } else if (id == R.id.rl_nation) {
            showNationDialog();
        } else if (id == R.id.rl_literacy) {
            showLiteracyDialog();
        }
    }

    /**
     * Maps the sex code to its label. Only 0 and 1 have labels. null and any other value give
     * defValue, so a stored 2 shows as blank.
     */
    private String getSexStr(Integer sex, String defValue) {
        if (sex == null) return defValue;
        if (sex == 0) return "男";
        if (sex == 1) return "女";
        return defValue;
    }

    private void choosePic() {
        Intent intent = new Intent(this, PhotosActivity.class);
        // Asks the picker for at most one photo. The result comes back to onActivityResult under
        // requestCheckPhoto.
        intent.putExtra("max", 1);
        startActivityForResult(intent, requestCheckPhoto);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestCheckPhoto && resultCode == RESULT_OK) {
            // The picker returns its chosen local paths under checked_urls. Only the first one is
            // used.
            List<String> photos = data.getStringArrayListExtra("checked_urls");
            if (photos.isEmpty() || photos.get(0) == null)
                return;
            // The path is only kept for preview here. uploadHead uploads it later, when the user
            // saves.
            checkPicPath = photos.get(0);
            imageLoader.displayImage("file://" + checkPicPath, headImage, options);
        }
    }

    /**
     * Runs when the user confirms a date. It stores the date in calendar so the picker reopens on
     * it, then writes the formatted string to the label and to info.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month,
                              int day) {
            // DatePicker months are zero-based, the same as Calendar.MONTH, so the value is set
            // without adjustment.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            String dayStr = CalendarUtils.getCalendarDayFormat(calendar);
            birthdayText.setText(dayStr);
            info.setBirthday(dayStr);
        }
    };

    private void chooseTime() {
        // Opens on the date held in calendar. That is the stored birthday, 15 June 1980 when there
        // is none, or the last date picked in this screen.
        DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        try {
            DatePicker datePicker = dialog.getDatePicker();
            // This local Calendar hides the field, so setting the minimum date leaves the picker's
            // initial date untouched.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 1900);
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Dates before 1 January 1900 cannot be picked. Any exception from setting the limit
            // is only printed, and the dialog still opens.
            datePicker.setMinDate(calendar.getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    /**
     * 选择真实姓名
     */
    private void showNameDialog() {
        final ConfirmDialogFrg frg = new ConfirmDialogFrg();
        frg.setTitle("请输入姓名");
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_nurse_worker_input_single, null);
        final EditText nameEdit = view.findViewById(R.id.et_name);
        nameEdit.setText(StrUtils.defIfNull(info.getName(), ""));//设置初始的值
        // setMaxEms only limits the field's width. The 10-character cap on the name comes from the
        // watcher below.
        nameEdit.setMaxEms(10);
        frg.setContentView(view);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the trimmed text is longer than 10 characters, it is cut to its first 10
                // and the cursor moves to the end. For example, 12 letters keep letters 1 to 10.
                // The setText call fires this watcher again, but the second pass is 10 long or
                // shorter and stops.
                if (nameEdit.getText().toString().trim().length() > 10) {
                    nameEdit.setText(nameEdit.getText().toString().trim().substring(0, 10));
                    nameEdit.setSelection(nameEdit.getText().length());
                }
            }
        });
        frg.setListener(new ConfirmDialogFrg.OnConfirmListener() {

            @Override
            public void onConfirm(DialogFragment dialog) {
                // Whitespace-only input is rejected, but an accepted name is stored untrimmed,
                // inner and outer spaces included.
                String name = nameEdit.getText().toString();
                if ("".equals(name.trim())) {
                    showToast("请输入姓名");
                    return;
                }
                realNameText.setText(name);
                info.setName(name);
                dialog.dismiss();
            }
        });
        frg.show(getSupportFragmentManager(), "RealNameFrg");
    }

    /**
     * Edits the sequence number using the single-line input layout. The value is accepted only if
     * PatternUtil.isSeqNO passes.
     */
    private void showSeqNODialog() {
        final ConfirmDialogFrg frg = new ConfirmDialogFrg();
        frg.setTitle("请输入护理人员编号");
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_nurse_worker_input_single, null);
        final EditText nameEdit = view.findViewById(R.id.et_name);
        nameEdit.setText(StrUtils.defIfNull(info.getSeqNO(), ""));//设置初始的值
        frg.setContentView(view);
        frg.setListener(new ConfirmDialogFrg.OnConfirmListener() {

            @Override
            public void onConfirm(DialogFragment dialog) {
                String seqNO = nameEdit.getText().toString();
                if (!PatternUtil.isSeqNO(seqNO)) {
                    showToast("请输入正确的编号，数字、英文字母和_-");
                    return;
                }
                seqNOText.setText(seqNO);
                info.setSeqNO(seqNO);
                dialog.dismiss();
            }
        });
        frg.show(getSupportFragmentManager(), "SeqNOFrg");
    }

    /**
     * Editor for sex. It preselects female only when the stored sex is 1, and male in every other
     * case, including when there is none.
     */
    private void showSexDialog() {
        final ConfirmDialogFrg frg = new ConfirmDialogFrg();
        frg.setTitle("选择性别");
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_nurse_worker_sex_radio, null);
        final RadioButton maleRadio = view
                .findViewById(R.id.rb_male);
        final RadioButton femaleRadio = view
                .findViewById(R.id.rb_female);
        // Sex is null for a record that never had one. The else branch then preselects male, so a
        // confirm without changes stores 0.
        Integer checkValue = info.getSex();
        if (checkValue != null && checkValue == 1) {
            maleRadio.setChecked(false);
            femaleRadio.setChecked(true);
        } else {
            maleRadio.setChecked(true);
            femaleRadio.setChecked(false);
        }

        frg.setContentView(view);
        frg.setListener(new ConfirmDialogFrg.OnConfirmListener() {

            @Override
            public void onConfirm(DialogFragment dialog) {
                boolean isMale = maleRadio.isChecked();
                boolean isFemale = femaleRadio.isChecked();
                // This branch is reached only if the layout lets both buttons be unchecked. One of
                // them is always preset just above.
                if (!isMale && !isFemale) {
                    showToast("请选择性别");
                    return;
                }
                if (isMale) {
                    sexText.setText("男");
                    info.setSex(0);
                } else {
                    sexText.setText("女");
                    info.setSex(1);
                }
                dialog.dismiss();
            }
        });
        frg.show(getSupportFragmentManager(), "SexFrg");
    }

    /**
     * 显示职位
     */
    private void showPositionDialog() {
        final ListConfirmDialogFrg frg = new ListConfirmDialogFrg();
        frg.setTitle("选择职位");
        // Lists every code under title GWZC and preselects the record's current code through
        // CodeAdapter.
        List<Dictionary> postTypes = dictServer.queryByTitle("GWZC");
        final CodeAdapter codeAdapter = new CodeAdapter(postTypes, info.getPostType());
        frg.setAdapter(codeAdapter);
        frg.setListener(new SimpleConfirmListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onConfirm(DialogFragment dialog) {
                // If the user tapped nothing and the stored code is in the list, this is the
                // preselected entry, so confirming leaves the value as it was.
                Dictionary postType = codeAdapter.getChecked();
                if (postType != null) {
                    positionText.setText(StrUtils.defIfNull(postType.getCodeName(), ""));
                    info.setPostType(postType.getCodeNo());
                } else {
                    positionText.setText("");
                    info.setPostType(null);
                }
                dialog.dismiss();
            }
        });
        frg.show(getSupportFragmentManager(), "PositionFrg");
    }

    /**
     * 显示民族
     */
    private void showNationDialog() {
        final ListConfirmDialogFrg frg = new ListConfirmDialogFrg();
        frg.setTitle("选择民族");
        List<Dictionary> nations = dictServer.queryByTitle("MZ");
        // The nation list and its preselection work as in showPositionDialog, using dictionary
        // title MZ.
        final CodeAdapter codeAdapter = new CodeAdapter(nations, info.getNation());
        frg.setAdapter(codeAdapter);
        frg.setListener(new SimpleConfirmListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onConfirm(DialogFragment dialog) {
                Dictionary nation = codeAdapter.getChecked();
                if (nation != null) {
                    nationText.setText(StrUtils.defIfNull(nation.getCodeName(), ""));
                    info.setNation(nation.getCodeNo());
                } else {
                    nationText.setText("");
                    info.setNation(null);
                }
                dialog.dismiss();
            }
        });
        frg.show(getSupportFragmentManager(), "NatioinFrg");
    }

    /**
     * 显示婚姻状态
     */
    private void chooseMaritalstatus() {
        final ListConfirmDialogFrg frg = new ListConfirmDialogFrg();
        frg.setTitle("选择婚姻状况");
        List<Dictionary> statuses = dictServer.queryByTitle("HYZK");
        // Same list-and-preselect flow, using dictionary title HYZK. An empty selection clears
        // maritalStatus.
        final CodeAdapter codeAdapter = new CodeAdapter(statuses, info.getMaritalStatus());
        frg.setAdapter(codeAdapter);
        frg.setListener(new SimpleConfirmListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onConfirm(DialogFragment dialog) {
                Dictionary status = codeAdapter.getChecked();
                if (status != null) {
                    maritalstatus.setText(StrUtils.defIfNull(status.getCodeName(), ""));
                    info.setMaritalStatus(status.getCodeNo());
                } else {
                    maritalstatus.setText("");
                    info.setMaritalStatus(null);
                }
                dialog.dismiss();
            }
        });
        frg.show(getSupportFragmentManager(), "LiteracyFrg");
    }

    /**
     * 文化程度
     */
    private void showLiteracyDialog() {
        final ListConfirmDialogFrg frg = new ListConfirmDialogFrg();
        frg.setTitle("选择文化程度");
        List<Dictionary> literacies = dictServer.queryByTitle("WHJYCD");
        // Same list-and-preselect flow, using dictionary title WHJYCD. An empty selection clears
        // literacy.
        final CodeAdapter codeAdapter = new CodeAdapter(literacies, info.getLiteracy());
        frg.setAdapter(codeAdapter);
        frg.setListener(new SimpleConfirmListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onConfirm(DialogFragment dialog) {
                Dictionary literacy = codeAdapter.getChecked();
                if (literacy != null) {
                    literacyText.setText(StrUtils.defIfNull(literacy.getCodeName(), ""));
                    info.setLiteracy(literacy.getCodeNo());
                } else {
                    literacyText.setText("");
                    info.setLiteracy(null);
                }
                dialog.dismiss();
            }
        });
        frg.show(getSupportFragmentManager(), "LiteracyFrg");
    }

    /**
     * 选择身高
     */
    private void chooseHeight() {
        final ConfirmDialogFrg frg = new ConfirmDialogFrg();
        frg.setTitle("请输入身高");
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_nurse_worker_input_large_single, null);
        final EditText nameEdit = view.findViewById(R.id.et_name);
        nameEdit.setText(StrUtils.defIfNull(info.getHeight(), ""));
        frg.setContentView(view);
        frg.setListener(new ConfirmDialogFrg.OnConfirmListener() {

            @Override
            public void onConfirm(DialogFragment dialog) {
                // Height is stored as typed, with no format check. An empty value is accepted
                // here, but save refuses it.
                String heightValue = nameEdit.getText().toString();
                height.setText(heightValue);
                info.setHeight(heightValue);
                dialog.dismiss();
            }
        });
        frg.show(getSupportFragmentManager(), "IdCardFrg");

    }

    /**
     * 选择体重
     */
    private void chooseWeight() {
        final ConfirmDialogFrg frg = new ConfirmDialogFrg();
        frg.setTitle("请输入体重");
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_nurse_worker_input_large_single, null);
        final EditText nameEdit = view.findViewById(R.id.et_name);
        nameEdit.setText(StrUtils.defIfNull(info.getWeight(), ""));
        frg.setContentView(view);
        frg.setListener(new ConfirmDialogFrg.OnConfirmListener() {

            @Override
            public void onConfirm(DialogFragment dialog) {
                // Like height, weight is stored as typed, and only save refuses an empty value.
                String weightValue = nameEdit.getText().toString();
                weight.setText(weightValue);
                info.setWeight(weightValue);
                dialog.dismiss();
            }
        });
        frg.show(getSupportFragmentManager(), "IdCardFrg");

    }

    private void showIdCardDialog() {
        final ConfirmDialogFrg frg = new ConfirmDialogFrg();
        frg.setTitle("请输入身份证号");
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_nurse_worker_input_large_single, null);
        final EditText nameEdit = view.findViewById(R.id.et_name);
        nameEdit.setText(StrUtils.defIfNull(info.getIdCard(), ""));
        frg.setContentView(view);
        frg.setListener(new ConfirmDialogFrg.OnConfirmListener() {

            @Override
            public void onConfirm(DialogFragment dialog) {
                String idCard = nameEdit.getText().toString();
                // An invalid ID number keeps the dialog open. save sends the ID number only if it
                // passes the same check again.
                if (!PatternUtil.isIdCard(idCard)) {
                    showToast("请输入正确的身份证号码");
                    return;
                }
                idCardText.setText(idCard);
                info.setIdCard(idCard);
                dialog.dismiss();
            }
        });
        frg.show(getSupportFragmentManager(), "IdCardFrg");

    }

    private void showAddressDialog() {
        final ConfirmDialogFrg frg = new ConfirmDialogFrg();
        frg.setTitle("请输入家庭住址");
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_nurse_worker_input_large_single, null);
        final EditText nameEdit = view.findViewById(R.id.et_name);
        nameEdit.setText(StrUtils.defIfNull(info.getAddress(), ""));
        frg.setContentView(view);
        frg.setListener(new ConfirmDialogFrg.OnConfirmListener() {

            @Override
            public void onConfirm(DialogFragment dialog) {
                // The address is trimmed before it is checked and stored, so surrounding spaces
                // never reach the record.
                String address = nameEdit.getText().toString().trim();
                if ("".equals(address)) {
                    showToast("请输入家庭住址！");
                    return;
                }
                addressText.setText(address);
                info.setAddress(address);
                dialog.dismiss();
            }
        });
        frg.show(getSupportFragmentManager(), "IdCardFrg");

    }

    /**
     * Parses the stored birthday as year-month-day, split on '-'. For example, "1992-03-07" gives
     * year 1992, month index 2 and day 7. "1992-03" keeps day 15, because dates[2] throws and the
     * inner catch keeps the default.
     */
    private void initCalendar() {
        calendar = Calendar.getInstance();

        // Fallback date is 15 June 1980, since month 5 is zero-based. A null birthday makes split
        // throw, and the outer catch keeps all three defaults.
        int defYear = 1980, defMonth = 5, defDay = 15;

        try {
            if (info != null) {
                String[] dates = info.getBirthday().split("-");
                defYear = Integer.parseInt(dates[0]);
                // The string's month is one-based, while Calendar.MONTH is zero-based, hence the
                // minus one.
                defMonth = Integer.parseInt(dates[1]) - 1;
                try {
                    defDay = Integer.parseInt(dates[2]);
                } catch (Exception e) {
                    // keep the default day
                }
            }
        } catch (Exception e) {
            // keep the default month and day
        }
        calendar.set(Calendar.YEAR, defYear);
        calendar.set(Calendar.MONTH, defMonth);
        calendar.set(Calendar.DAY_OF_MONTH, defDay);
    }

    /**
     * Caches one dialog row's views, stored as the row's tag, so a recycled row needs no new
     * lookups.
     */
    private static class ViewHolder {
        private TextView titleText;
        private RadioButton checkRadio;
        private LinearLayout contentLayout;
    }

    /**
     * Single-choice list adapter for the code dialogs. Until the user taps a row, the stored code
     * decides which row is checked. After a tap, checkArray decides.
     */
    private class CodeAdapter extends BaseAdapter {

        //默认一条数据都不是选中
        private int[] checkArray;
        /**
         * The stored code passed in at construction. The first row tap sets it to null, so from
         * then on only checkArray counts.
         */
        private String checked;

        private List<Dictionary> codes;

        public CodeAdapter(List<Dictionary> codes, String checked) {
            this.codes = codes;
            // A new int array is all zeros, so no row is marked as tapped at the start.
            checkArray = new int[codes.size()];
            this.checked = checked;
        }

        @Override
        public int getCount() {
            return codes.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Dictionary entry. Callers get the chosen entry
            // through getChecked.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when there is no recycled one to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_dialog_checked, parent, false);
                holder = new ViewHolder();
                holder.titleText = convertView
                        .findViewById(R.id.tv_title);
                holder.checkRadio = convertView
                        .findViewById(R.id.rb_check);
                holder.contentLayout = convertView
                        .findViewById(R.id.ll_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Dictionary code = codes.get(position);
            holder.titleText.setText(code.getCodeName());
            // 判断内容是否为空
            if (checked != null) {
                // While the stored code is still in effect, a row is checked only if its code
                // equals that code.
                holder.checkRadio.setChecked(code.getCodeNo().equals(checked));
            } else
                holder.checkRadio.setChecked(checkArray[position] == 1);
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every mark and drops the stored code, then marks only the tapped row.
                    // The list is redrawn so that exactly one radio shows as checked.
                    for (int i = 0; i < checkArray.length; i++)
                        checkArray[i] = 0;
                    checked = null;
                    checkArray[position] = 1;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Returns the row tapped in this dialog, or, if no row was tapped, the preselected one
         * whose code equals the stored value. It returns null if neither exists.
         */
        public Dictionary getChecked() {
            // Returns the first row that is marked or matches the stored code. Example: codes A,
            // B, C with B stored give B. Tapping C makes the array 0,0,1 and sets checked to null,
            // so C is returned.
            for (int i = 0, count = checkArray.length; i < count; i++) {
                if (checkArray[i] == 1 || codes.get(i).getCodeNo().equals(checked)) {
                    return codes.get(i);
                }
            }
            return null;
        }
    }


    /**
     * Created on the first save and reused for every later one.
     */
    private Loader<EmptyRequest> submitLoader;

    private void save() {
        // Without id and uid the request cannot name the record, so nothing is sent and no message
        // is shown.
        if (info == null || info.getId() == null || info.getUid() == null)
            return;
        // Values are joined with & into a single x-www-form style body; the typed text values
        // are URL-encoded, the codes are appended as stored.
        StringBuilder params = new StringBuilder();
        // Fields are appended in a fixed order. Each failed required check shows a toast and
        // returns before any request goes out.
        params.append("id=").append(info.getId());
        params.append("&uid=").append(info.getUid());
        if (StrUtils.isEmpty(info.getName())) {
            showToast("服务人员姓名不能为空");
            return;
        }
        params.append("&name=").append(Uri.encode(info.getName()));
        // Only 0 and 1 are sent. A null or any other sex code blocks the save.
        if (info.getSex() != null
                && (info.getSex() == 0 || info.getSex() == 1)) {
            params.append("&sex=").append(info.getSex());
        } else {
            showToast("请选择性别");
            return;
        }
        if (StrUtils.isBlank(info.getPhoneNum())) {
            showToast("手机号码不能为空");
            return;
        }
        params.append("&phoneNum=").append(Uri.encode(info.getPhoneNum()));
        // An invalid or missing birthday is left out of the request rather than blocking the save.
        if (PatternUtil.isBirthdayValid(info.getBirthday())) {
            params.append("&birthday=").append(info.getBirthday());
        }

        // Height and weight are required. They are the only free-text fields besides name and
        // phone number whose absence blocks the save.
        if (StrUtils.isEmpty(info.getHeight())) {
            showToast("身高不能为空");
            return;
        }
        params.append("&height=").append(Uri.encode(info.getHeight()));
        if (StrUtils.isEmpty(info.getWeight())) {
            showToast("体重不能为空");
            return;
        }
        params.append("&weight=").append(Uri.encode(info.getWeight()));
        // The ID number is sent only when it passes the format check. An invalid one is silently
        // left out.
        if (PatternUtil.isIdCard(info.getIdCard())) {
            params.append("&idCard=").append(info.getIdCard());
        }
        if (!StrUtils.isBlank(info.getAddress())) {
            params.append("&address=").append(Uri.encode(info.getAddress()));
        }
        // Dictionary codes are appended without encoding. Blank optional values are left out
        // entirely.
        if (!StrUtils.isBlank(info.getNation())) {
            params.append("&nation=").append(info.getNation());
        }
        if (!StrUtils.isBlank(info.getLiteracy())) {
            params.append("&literacy=").append(info.getLiteracy());
        }
        if (!StrUtils.isBlank(info.getPostType())) {
            params.append("&postType=").append(info.getPostType());
        }
        if (!StrUtils.isBlank(info.getMaritalStatus())) {
            params.append("&maritalStatus=").append(info.getMaritalStatus());
        }
        if (!StrUtils.isBlank(info.getHeadPhotoURL())) {
            // When uploadHead has just uploaded a new picture, this holds the path returned by the
            // upload.
            params.append("&headPhotoURL=").append(info.getHeadPhotoURL());
        }
        // The loader must exist before the post is started.
        initLoader();
        String url = HttpOperation.BASE_URL + "/housekeeping/staff/update";
        // Login is checked and caching is turned off, so each save is posted fresh.
        LoadConfig config = LoadConfig.getInstance().setCheckLogin(true)
                .setCache(false);
        showLoading();
        // The body is posted asynchronously. The loading indicator is dismissed in the onSuccess
        // or onError handler of the loader.
        submitLoader.loadAssessByPostAsync(url, params.toString(), this, config);
    }

    private void initLoader() {
        if (submitLoader != null) {
            return;
        }
        submitLoader = new Loader<EmptyRequest>(this) {
            @Override
            public void onSuccess(EmptyRequest result) {
                super.onSuccess(result);
                dismissLoading();
                // On success, the record is handed back to the application and the refresh flag is
                // set in the shared preferences.
                HousekeepingApplication.setProviderStaffDto(info);
                SpUtils.refreshSetting(sp, true);
                showToast("修改数据成功");
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                dismissLoading();
                showToast(msg);
            }
        };
    }

    /**
     * 先上传新头像（如有），再保存资料
     */
    public void uploadHead() {
        // Same guard as save. Without it, a picture could be uploaded for a record that save would
        // never post.
        if (info == null || info.getId() == null || info.getUid() == null)
            return;
        // checkPicPath is set only after the user picks a picture in onActivityResult. With no new
        // picture, the profile is saved straight away.
        if (checkPicPath != null) {
            showLoading();
            UploadSingle uploadSingle = new UploadSingle(new UploadSingle.UploadListener() {

                @Override
                public void onSuccess(AttachBean attachBean) {
                    dismissLoading();
                    // The path returned by the upload becomes headPhotoURL before save builds the
                    // request body, so the new picture is sent with the profile.
                    info.setHeadPhotoURL(attachBean.getPath());
                    save();
                }

                @Override
                public void onError(String msg) {
                    // A failed upload ends here, so the profile is not saved and the other edits
                    // stay local.
                    dismissLoading();
                    showToast(msg);
                }
            }, getApplicationContext());
            showLoading();
            uploadSingle.begin(checkPicPath);
        } else {
            save();
        }
    }
}

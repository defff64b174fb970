/*
 * Collects a nickname, gender, region and avatar for the signed-in account and sends them to the
 * server. loadUserInfo prefills the form from the local account store, preferring the linked
 * third-party name, and onStart copies the form fields into the views. The avatar goes camera or
 * album, then crop, then a size check into avatarBitmap. The submit button runs supplyUserInfo on
 * a WeakAsyncTask. On success, a plain thread refetches the server record, overwrites it with the
 * form values, stores it locally and leaves through onBackPressed. The fields nickname, gender,
 * province, city and avatarBitmap are written by UI callbacks and read by both background paths.
 */
package com.app.hero.ui.account.kt

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.get
import app.album.ContentPathResolver
import app.async.function.BiCallback
import app.async.function.Consumer
import app.async.function.Transformer
import app.download2.AccountDbManager
import app.download2.ImagePicker
import app.emoji.bean.ScanOptions
import app.image.ImageLoader
import app.message2.MessageStore
import app.net.NetworkClient
import app.task.WeakAsyncTask
import app.ui.dialog.IndexSelectListener
import app.ui.dialog.IosListDialog
import app.util2.AppLog
import app.util2.CacheKeys
import app.util2.AppUtils
import app.util2.DataCacheUtil
import app.util2.ImageUtils
import app.util2.PrefsHelper
import app.util2.SongFileUtils
import app.util2.ToastDialogHelper
import api.AccountApi
import api.NotifyManager
import com.app.hero.ui.R
import com.app.hero.ui.account.LoginShowDialogActivity
import com.app.hero.ui.account.TalentSelectAreaProvinceActivity
import com.app.hero.ui.account.TePhoneNewLoginActivity
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.cropimage.ClipImageActivity
import com.app.hero.ui.customview.TopBarView
import com.app.hero.ui.wxapi.WXEntryActivity
import keyboard.KeyboardUtil

/**
 * Acts as its own click listener for the four form rows and as the index listener for the avatar
 * source dialog.
 */
class RegisteredAddUserInfoActivity :
    SwipeBackActivity(),
    View.OnClickListener,
    IndexSelectListener {

    /**
     * The request codes are all distinct, so onActivityResult can dispatch on requestCode alone.
     */
    companion object {
        /** 地区选择请求码 */
        private const val REQUEST_CODE_AREA = 3025

        /** Camera request codes.  */
        private const val REQUEST_CODE_CAMERA = 10000
        /**
         * These work out to 10001 for the album pick and 10002 for the crop step.
         */
        private const val REQUEST_CODE_GALLERY = REQUEST_CODE_CAMERA + 1
        private const val REQUEST_CODE_CROP = REQUEST_CODE_GALLERY + 1
    }

    /** 标题栏 */
    private lateinit var topBarView: TopBarView

    /** 头像iv */
    private lateinit var avatarIv: ImageView

    /** 昵称et */
    private lateinit var nicknameTv: EditText

    /** 地区tv */
    private lateinit var regionTv: TextView

    /** 性别m */
    private lateinit var genderMaleRb: RadioButton

    /** 性别f */
    private lateinit var genderFemaleRb: RadioButton

    /**
     * Taken from the stored headUrl in loadUserInfo; submitProfile reads it only to download a
     * facebook.com picture when no bitmap was chosen.
     */
    private var avatarUrl: String? = null

    /** 头像图片 */
    private var avatarBitmap: Bitmap? = null

    /**
     * Created on the first avatar tap and reused for later taps.
     */
    private var avatarDialog: IosListDialog? = null

    /**
     * Set only when the user actually edits something; the submit button uses it to choose between
     * calling the server and simply leaving.
     */
    private var infoChanged = false

    /**
     * The same path is handed to the camera and then to the crop screen, so the crop reads the
     * photo the camera wrote.
     */
    private val cameraPath = CacheKeys.getDefaultFilePath()

    /**
     * Nickname as loaded at start; the submit button compares against it to detect an edit.
     */
    private var originalNickname = ""

    /** 0:男；1:女 */
    private var gender     = "0"

    /**
     * 创建 头像选择项
     */
    private fun buildAvatarOptions(): ArrayList<ScanOptions> {
        // The camera entry comes first and the album entry second, matching positions 0 and 1 in
        // onIndexSelected.
        val options = ArrayList<ScanOptions>()
        options.add(ScanOptions(0, AppUtils.getStringRes(R.string.creame)))
        options.add(ScanOptions(1, "从相册选取"))
        return options
    }

    /**
     * 初始化 标题栏
     */
    private fun initTopBar() {
        //标题栏
        topBarView = findViewById(R.id.perfect_account_topbar)
        topBarView.setTitle("补全资料")
        val homeLay = topBarView.findViewById<LinearLayout>(R.id.topLeftLayout)
        // The top-left button goes through onBackPressed, so it unwinds the login activities as
        // the hardware back key does.
        homeLay.setOnClickListener { onBackPressed() }

    }



    /**
     * These hold the form state; the text watcher keeps nickname current, while province and city
     * come from loadUserInfo or the area picker result.
     */
    private var nickname = ""
    private var province = ""
    private var city     = ""
    private var account  = ""

    private fun saveProfileInBackground() {
        // No cancel callback is passed, so backing out of this dialog does not stop the thread.
        showLoadingDialog(null)

        object: Thread() {
            override fun run(){
                try {
                    val accountApi = AccountApi()
                    val myAccount  = AccountDbManager.getInstance().getCurrentUserId()
                    // The record is refetched from the server and then overwritten with the form
                    // values, so the local copy matches what was just submitted.
                    val info       = accountApi.getUserInfo(myAccount)
                    if (info != null) {
                        info.nickName    = nickname
                        info.sex         = gender
                        info.province    = province
                        info.city        = city

                        val messageStore = MessageStore()
                        // The head URL comes from the fetched record, not from avatarBitmap.
                        messageStore.saveRecord(myAccount, info.headUrl, info.nickName, info.intro)
                        AccountDbManager.getInstance()?.saveUserInfo(info)
                    }

                    DataCacheUtil.deleteDefaultFile()
                } catch (e: Exception){}

                // Dialog and navigation calls must run on the main thread. The notify lets
                // listeners for that key reload the profile.
                this@RegisteredAddUserInfoActivity.runOnUiThread {
                    NotifyManager.getInstance().notifyKey("MeMainReloadMeInfoNotify", null)
                    dismissLoadingDialog()
                    onBackPressed()
                }
            }
        }.start()
    }




    /**
     * Shows the loading dialog; backing out of it cancels the async work.
     */
    class BuilderCallback(private val builder: WeakAsyncTask.AsyncBuilder<RegisteredAddUserInfoActivity, String?>):Consumer<RegisteredAddUserInfoActivity>{
        /**
         * Runs as the pre-execute step; dismissing the loading dialog cancels the task through the
         * builder it was given.
         */
        override fun accept(target: RegisteredAddUserInfoActivity) {
            target.showLoadingDialog {
                builder.cancel()
            }
        }

    }

    /**
     * Submits the form asynchronously. A null result means success and any string is an error
     * message to show.
     */
    private fun submitProfile() {
        val builder = WeakAsyncTask.AsyncFactory.create<RegisteredAddUserInfoActivity, String?>(this)
        builder.setPreExecute(BuilderCallback(builder))
                .setAsyncExec(object : Transformer<RegisteredAddUserInfoActivity, String?>{
                    override fun apply(target: RegisteredAddUserInfoActivity): String? {
                        try {
                            // Only a facebook.com URL is downloaded; for any other URL the bitmap
                            // stays null unless the user picked one.
                            if (avatarBitmap == null && avatarUrl != null && avatarUrl!!.contains("facebook.com")) {
                                val netClient = NetworkClient()
                                avatarBitmap = netClient.downloadBitmap(avatarUrl!!)
                            }
                            val accountApi = AccountApi()
                            return accountApi.supplyUserInfo(nickname, gender, province, city, avatarBitmap, account)

                        }catch (e: Exception){
                            (ActivityStackManager.getInstance().findActivity(WXEntryActivity::class.java) as? WXEntryActivity)?.finishWithResult(Activity.RESULT_CANCELED)
                            // On failure the WXEntryActivity, if still stacked, is finished as
                            // canceled and a fixed message replaces the exception.
                            return "补充资料失败！"
                        }
                    }
                }).setDoneCallback(object: BiCallback<RegisteredAddUserInfoActivity, String?>{
                    override fun accept(target: RegisteredAddUserInfoActivity, result: String?) {
                        // The task holds the activity weakly, and it may have finished while the
                        // request ran, so views are touched only while it is alive.
                        if(!target.destroyed && !target.isFinishing) {
                            AppLog.logKlog("perfect--->>> onPostExec res:$result")
                            target.dismissLoadingDialog()
                            if (null == result) {
                                ToastDialogHelper.showSuccessToast("补充资料成功！")
                                (ActivityStackManager.getInstance().findActivity(WXEntryActivity::class.java) as? WXEntryActivity)?.finishWithResult(Activity.RESULT_OK)
                                // Success does not close the screen here; saveProfileInBackground
                                // ends with onBackPressed.
                                saveProfileInBackground()

                            } else {
                                ToastDialogHelper.showFailToast(result)
                            }
                        }
                    }
                }).start()
    }

    /**
     * 加载用户信息
     */
    private fun loadUserInfo() {
        val myAccount  = AccountDbManager.getInstance().getCurrentUserId()
        val myAccount1 = AccountDbManager.getInstance().findUserInfo(myAccount)
        val myAccount2 = AccountDbManager.getInstance().findConnection(myAccount)
        var nickname:String? = ""
        if (myAccount2 != null) {
            // Types "1", "2" and "3" pick the WeChat, QQ or Facebook name; any other value or a
            // missing connection leaves the name empty.
            when (myAccount2.accountType) {
                "1" -> {
                    nickname = myAccount2.wechatName
                }
                "2" -> {
                    nickname = myAccount2.qqName
                }
                "3" -> {
                    nickname = myAccount2.fbName
                }
            }
        }

        if (null != myAccount1) {
            if (myAccount1.account != null)
                account = myAccount1.account
            // Falls back to the stored nickname when the third-party name is null or empty.
            if (nickname.isNullOrEmpty())
                nickname = myAccount1.nickName
            avatarUrl = myAccount1.headUrl
            ImageLoader.loadUrlWithPlaceholder(avatarIv, myAccount1.headUrl, R.drawable.user_default_icon)

            if (myAccount1.province != null)
                province = myAccount1.province
            if (myAccount1.city != null)
                city = myAccount1.city
            // Only "0" or "1" is accepted and anything else resets to "0", so refreshViews can use
            // gender as a child index without going out of range.
            gender = "0"
            if (myAccount1.sex != null){
                if (myAccount1.sex == "0" || myAccount1.sex == "1"){
                    gender = myAccount1.sex
                }
            }
        }

        // The stored nickName may itself be null, in which case the form keeps its current value.
        if (null != nickname) {
            this.nickname = nickname
            originalNickname = nickname
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_perfect_account_data)
        initTopBar()
        avatarIv = findViewById(R.id.perfect_account_avatar_iv)

        nicknameTv = findViewById(R.id.perfect_account_nickname_et)
        // Caps input at 30 characters; with the 4-character minimum checked on submit, this gives
        // the 4–30 range in the toast.
        nicknameTv.filters = arrayOf(InputFilter.LengthFilter(30))
        nicknameTv.isFocusableInTouchMode = true
        nicknameTv.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(et: Editable) {
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Also fires when refreshViews calls setText, which just writes the same value
                // back.
                nickname = nicknameTv.text.toString()
            }
        })
        regionTv = findViewById(R.id.perfect_account_region_tv)


        genderMaleRb = findViewById(R.id.perfect_account_gender_m)
        genderFemaleRb = findViewById(R.id.perfect_account_gender_f)

        //头像
        findViewById<RelativeLayout>(R.id.perfect_account_avatar_layout).setOnClickListener(this)
        //昵称
        findViewById<LinearLayout>(R.id.perfect_account_nickname_layout).setOnClickListener(this)
        //地区
        findViewById<RelativeLayout>(R.id.perfect_account_region_layout).setOnClickListener(this)
        //确定
        findViewById<TextView>(R.id.perfect_account_submit_btn).setOnClickListener(this)

        // Must be bound before loadUserInfo and onStart, because refreshViews calls check on it.
        genderGroup = findViewById(R.id.perfect_account_gender)
        genderGroup.setOnCheckedChangeListener { _, id ->
            when(id){
                // The flag is raised only on a real change, so refreshViews re-checking the loaded
                // gender (say "1" while gender is "1") leaves infoChanged false.
                R.id.perfect_account_gender_f -> { if (gender != "1") infoChanged = true; gender = "1" }
                R.id.perfect_account_gender_m -> { if (gender != "0") infoChanged = true; gender = "0" }
            }
        }

        // Runs after the views are bound because it loads the avatar straight into avatarIv.
        loadUserInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLog.logKlog("RegisteredAddUserInfoActivity   destroy")
        // This lookup feeds only the log line; the next statement repeats it to finish the
        // activity as canceled on every destroy.
        val activity = (ActivityStackManager.getInstance().findActivity(WXEntryActivity::class.java) as? WXEntryActivity)
        AppLog.logKlog("RegisteredAddUserInfoActivity    activity    $activity")
        (ActivityStackManager.getInstance().findActivity(WXEntryActivity::class.java) as? WXEntryActivity)?.finishWithResult(Activity.RESULT_CANCELED)
    }

    override fun onStart() {
        super.onStart()
        // Runs again when the activity returns from the pickers, rewriting the views from the
        // fields.
        refreshViews()
    }

    private fun refreshViews() {
        nicknameTv.setText(nickname)
        // For example, province "A" and city "B" show as "A B"; when both are empty the view shows
        // a single space.
        regionTv.text = "$province $city"
        // Converts gender to a child position of the group, so "0" selects the first child and "1"
        // the second.
        genderGroup.check(genderGroup[gender.toInt()].id)
        // Left alone when null, so the image that ImageLoader set in loadUserInfo stays.
        if (avatarBitmap != null){
            avatarIv.setImageBitmap(avatarBitmap)
        }
    }


    override fun onIndexSelected(position: Int) {
        when (position) {
            // The camera is offered only when storage is available; otherwise a warning toast is
            // shown.
            0 -> if (SongFileUtils.isStorageAvailable()) {
                ImagePicker.pickFromCamera(this, cameraPath, REQUEST_CODE_CAMERA)
            } else {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_no_sd))
            }
            1 -> ImagePicker.pickFromAlbum(this, REQUEST_CODE_GALLERY)
            else -> {}
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLog.logKlog("perfect--->>> onActivityResult:requestCode=$requestCode, resultCode=$resultCode")
        // Every non-OK result is dropped, including a cancelled camera, album or crop.
        if (resultCode != RESULT_OK) return
        if (requestCode == REQUEST_CODE_AREA) {
            AppLog.logKlog("perfect--->>> 地区")
            data?.getStringExtra("areaName")?.also {
                infoChanged = true
                regionTv.text = it
                AppLog.logKlog("perfect--->>> 地区:$it")
                try {
                    // A name like "P C" sets province "P" and city "C"; a single word still shows
                    // in regionTv but keeps the old province and city.
                    val split = it.split(" ")
                    if (split.size > 1){
                        province = split[0]
                        city = split[1]
                        AppLog.logKlog("perfect--->>> province:$province, city:$city")
                    }
                }catch (e:Exception){
                    AppLog.logKlog("perfect--->>> 地区 err:"+e.localizedMessage)
                }
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            AppLog.logKlog("perfect--->>> 相机")
            ClipImageActivity.start(this, cameraPath, REQUEST_CODE_CROP)
        } else if (requestCode == REQUEST_CODE_GALLERY) {
            if (null != data && null != data.data) {
                // Turns the album content URI into a file path for the crop screen.
                ClipImageActivity.start(this@RegisteredAddUserInfoActivity,
                    ContentPathResolver.getInstance().getPath(data.data),
                    REQUEST_CODE_CROP)
            }
        } else if (requestCode == REQUEST_CODE_CROP) {
            val p = data?.getStringExtra("crop_image") ?: ""
            AppLog.logKlog("perfect--->>> 图片裁剪 path:$p")
            if (p.isNotEmpty()) {
                // The limit defaults to 3 * 1024 * 1024 = 3,145,728 bytes when the preference is
                // unset; a file at least that large is rejected.
                val userheadSize = PrefsHelper.getLongPref(AppUtils.getStringRes(R.string.SP_KEY_USERHAED_SIZE), 3L * 1024 * 1024)
                val fileAtLeast = SongFileUtils.isFileAtLeast(userheadSize, p)
                if (fileAtLeast) {
                    ToastDialogHelper.showFailToast("图片太大，请重新选择！")
                } else {
                    try {
                        // If decoding fails, the previous avatar and infoChanged are kept.
                        val bitmap: Bitmap = ImageUtils.decodeFilePath(p)
                        infoChanged = true
                        avatarBitmap = bitmap
                        avatarIv.setImageBitmap(bitmap)
                    } catch (e: Exception) {
                    }

                }
            }
        }
    }


    override fun onBackPressed() {
        // Finishes the stacked activities up to each of these login screens, then this one.
        ActivityStackManager.getInstance().finishActivitiesUntil(LoginShowDialogActivity::class.java, true)
        ActivityStackManager.getInstance().finishActivitiesUntil(TePhoneNewLoginActivity::class.java, true)
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.perfect_account_avatar_layout -> {
                // Passes this activity as the selection listener, so choices arrive in
                // onIndexSelected.
                if (avatarDialog == null){
                    avatarDialog = IosListDialog(this, this)
                    avatarDialog?.setItems(buildAvatarOptions())
                }
                avatarDialog?.show()
            }
            R.id.perfect_account_nickname_layout -> {
                KeyboardUtil.showKeyboard(nicknameTv)
            }
            R.id.perfect_account_region_layout -> {
                val intent = Intent(this, TalentSelectAreaProvinceActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_AREA)
            }
            R.id.perfect_account_submit_btn -> {
                // Reads the live text rather than the nickname field, which the watcher may not
                // yet reflect.
                val nickname = nicknameTv.text.toString()
                // Under 4 characters, submission is refused; longer text is already stopped by the
                // length filter.
                if (nickname.length < 4){
                    infoChanged = true
                    ToastDialogHelper.showFailToast("昵称由4－30个字符组成!")
                    return
                } else if (originalNickname != nickname){
                    infoChanged = true
                }
                // With no edits, the screen closes without calling the server.
                if (!infoChanged) {
                    onBackPressed()
                }else {
                    // Stored in the field because both submitProfile and saveProfileInBackground
                    // read this.nickname.
                    this@RegisteredAddUserInfoActivity.nickname = nickname
                    submitProfile()
                }
            }
        }
    }

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var genderGroup: RadioGroup
}

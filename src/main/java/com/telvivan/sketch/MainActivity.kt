/*
 * Lets the user pick an image, decodes it into three shared top-level bitmaps (a capped full-size
 * copy, a copy capped at 1280 pixels on the longer side, and a small thumbnail) and runs the
 * sketch pipeline over them on background coroutines. A picked image comes back through
 * resultLauncher and is handed to corSelectImage, while fSetImage builds the three bitmaps from
 * imageUri. corTh and corFast each split a bitmap into strips in imagesArray, sketch the strips in
 * batches through corArraySketch, then merge them back in place. Every stage joins the previous
 * stage's Job before it starts, because all stages share imagesArray. Ad consent is requested
 * first, and the ads SDK starts only once consent allows it.
 */
package com.telvivan.sketch

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageDecoder
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlin.coroutines.CoroutineContext
import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Shared by the activity, its coroutine classes and the presenters; top-level, so a recreated
// activity finds the picked image and the screen state again.
lateinit var imageUri: Uri
/**
 * Working full-size bitmap, always a mutable ARGB_8888 copy, scaled down in fSetImage to at most
 * 1920 (API below 28) or 3500 pixels on its longer side.
 */
lateinit var mYourBitmap: Bitmap
/**
 * Bitmap capped at 1280 pixels on its longer side; when the image is no wider than that cap it is
 * the very same object as mYourBitmap.
 */
lateinit var mFastBitmap: Bitmap
/**
 * Preview bitmap shown on the options screen and sketched by corTh.
 */
lateinit var thumbnail: Bitmap
/**
 * Set to 1 by fShowOptions; onCreate reads it to reopen the options screen instead of the start
 * screen.
 */
var mOptions = 0
/**
 * When it is 1, onCreate shows the output directory texts.
 */
var mSaved = 0
// strips of the bitmap being sketched, index 0 at the top
val imagesArray = ArrayList<Bitmap>()
/**
 * Number of strips. splitImage, corArraySketch and mergeImage all assume this value, and
 * corArraySketch names all twenty indices by hand.
 */
const val imagesCount = 20
/**
 * Assigned in onCreate before any button can be used.
 */
lateinit var firebaseAnalytics: FirebaseAnalytics

/**
 * Single screen of the app. The upload buttons open the picker, the resize buttons start saving
 * through MainActivityOnClickListener, and the nested coroutine classes do the background
 * sketching.
 */
class MainActivity : AppCompatActivity() {
    private val mPickImage = 1
    private lateinit var mImageView: ImageView
    lateinit var mGoogleBottomMain: AdView
    lateinit var prFast: corFast

    // For gathering consent from the user.
    private lateinit var consentInformation: ConsentInformation

    /**
     * Builds the screen, starts the consent flow, makes sure the output folder exists and wires
     * the buttons. If mSaved or mOptions were set by an earlier instance, it also restores the
     * visible state.
     */
    @SuppressLint("SetTextI18n", "UseCheckPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val params = ConsentRequestParameters
            .Builder()
            .build()

        // The ads SDK is initialized only from the success callback, and only when canRequestAds
        // is true. A failed consent update therefore leaves the banner unloaded.
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            {
                // The consent information state was updated.
                // You are now ready to check if a form is available.
                UserMessagingPlatform
                    .loadAndShowConsentFormIfRequired(this) { loadAndShowError ->
                        // Consent has been gathered.
                        if (consentInformation.canRequestAds()) {
                            initializeMobileAdsSdk(this)
                        }
                    }
            },
            {
                // Errors of the consent update are ignored.
            }
        )

        // Firebase Analytics instance
        firebaseAnalytics = Firebase.analytics
        // Every view lookup below expects activity_main to contain these ids; findViewById would
        // return null for a missing one.
        val pLayout = findViewById<RelativeLayout>(R.id.RelativeLayoutInner)
        val switchFastSave = findViewById<Switch>(R.id.switchFastSave)
        val uploadButton = findViewById<Button>(R.id.upload_button)
        val uploadButton2 = findViewById<Button>(R.id.uploadbutton2)
        val resizeButton = findViewById<Button>(R.id.resize_button)
        val resizeButton2 = findViewById<Button>(R.id.resize_button2)
        val prBar = findViewById<ProgressBar>(R.id.prBarLoading)
        val pTextView = findViewById<TextView>(R.id.textViewProgress)
        val pDirectory = findViewById<TextView>(R.id.textViewDirectory)
        // Output goes to a subfolder of the public Pictures directory. If mkdirs fails, mkdir is
        // tried once, and its result is not checked.
        val mPictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val mDirectory = File(mPictures, "/sketches-telvivan")

        @Suppress("UNUSED_VALUE")
        if (!mDirectory.exists()) {
            if(!mDirectory.mkdirs()) mDirectory.mkdir()
        }

        // Shows the path relative to storage, as "/Pictures/<folder name>/".
        pDirectory.text = "/" + mPictures.name + "/" + mDirectory.name + "/"

        mImageView = findViewById<ImageView>(R.id.imageView)

        if (mSaved == 1) {
            val pDirDescr = findViewById<TextView>(R.id.textViewDirDescr)
            pDirDescr.visibility = View.VISIBLE
            pDirectory.visibility = View.VISIBLE
        }

        // This must run after mImageView is found above, because fShowOptions draws the thumbnail
        // into it. It also needs thumbnail to have been set, or the lateinit access throws.
        if (mOptions == 1) fShowOptions()

        uploadButton.setOnClickListener { fUploadButton(this) }

        uploadButton2.setOnClickListener { fUploadButton(this) }

        // Both resize buttons get separate listener instances that hold the same views and folder,
        // so either button behaves identically.
        resizeButton.setOnClickListener(MainActivityOnClickListener(pTextView, this, pLayout, prBar, switchFastSave, mDirectory, uploadButton, pDirectory))

        resizeButton2.setOnClickListener(MainActivityOnClickListener(pTextView, this, pLayout, prBar, switchFastSave, mDirectory, uploadButton, pDirectory))
    }

    /**
     * Receives the activity explicitly even though it is the same object as this. The banner
     * request is built only after initialize has been called.
     */
    private fun initializeMobileAdsSdk(appInst_Activity: MainActivity) {
        // Initialize the Google Mobile Ads SDK and load the bottom banner.
        MobileAds.initialize(appInst_Activity) {}
        appInst_Activity.mGoogleBottomMain = appInst_Activity.findViewById<AdView>(R.id.google_bottom_main)
        val bannerRequest: AdRequest = AdRequest.Builder().build()
        appInst_Activity.mGoogleBottomMain.loadAd(bannerRequest)
    }

    /**
     * Asks any app that handles ACTION_GET_CONTENT for something with an image MIME type. The
     * answer arrives in resultLauncher's callback, not here.
     */
    private fun fUploadButton(appInst_Activity: MainActivity) {
        val photoPickerIntent = Intent(Intent.ACTION_GET_CONTENT)
        photoPickerIntent.type = "image/*"

        appInst_Activity.resultLauncher.launch(photoPickerIntent)
    }

    /**
     * Doubles the factor while either side still reaches its limit, so the result is a power of
     * two that leaves both sides strictly below it. Worked example, 3000x4000 with limits 2500:
     * 4000/1 reaches 2500, so the factor becomes 2; 4000/2 = 2000 and 3000/2 = 1500 are both below
     * 2500, so it returns 2. A 5000x5000 image returns 4, because 2500 still counts as reaching
     * the limit.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int
    ): Int { // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            while (height / inSampleSize >= reqHeight ||
                width / inSampleSize >= reqWidth
            ) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Decodes in two passes. The first pass reads only the image bounds, and the second decodes
     * with the computed sample size. The stream is opened twice because the first decode consumes
     * it. FileNotFoundException and IOException are caught and printed, so the method returns null
     * on those failures, while a null imageUri throws at the !! operator.
     */
    @Throws(FileNotFoundException::class)
    fun decodeSampledBitmapFromUri(
        context: Context, imageUri: Uri?, reqWidth: Int, reqHeight: Int
    ): Bitmap? {
        var inputStream: InputStream? = null
        var bmpStream: Bitmap? = null
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            val options: BitmapFactory.Options = BitmapFactory.Options()
            inputStream = context.contentResolver.openInputStream(imageUri!!)
            options.inJustDecodeBounds = true
            BitmapFactory.decodeStream(inputStream, null, options)
            inputStream?.close()

            // get input stream again
            inputStream = context.contentResolver.openInputStream(imageUri)

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false

            bmpStream = BitmapFactory.decodeStream(inputStream, null, options) //your main bitmap
            inputStream?.close()

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bmpStream
    }

    /**
     * Below API 28 it decodes through the sampled BitmapFactory path with a 2500 target; otherwise
     * it uses ImageDecoder. Both paths end in a mutable ARGB_8888 copy, because mergeImage draws
     * into the bitmap through a Canvas, which requires a mutable bitmap.
     */
    @SuppressLint("NewApi")
    fun fSetImage() {
        if (Build.VERSION.SDK_INT < 28) {
            val mDecodedBitmap = decodeSampledBitmapFromUri(this, imageUri, 2500, 2500)
            mYourBitmap = mDecodedBitmap!!.copy(Bitmap.Config.ARGB_8888, true)
            // The sampled decode is no longer needed once it has been copied, so its pixel memory
            // is released right away.
            mDecodedBitmap.recycle()
        } else {
            val source: ImageDecoder.Source = ImageDecoder.createSource(this.contentResolver, imageUri)
            mYourBitmap = ImageDecoder.decodeBitmap(source)
            mYourBitmap = mYourBitmap.copy(Bitmap.Config.ARGB_8888, true)
        }

        val width = mYourBitmap.width.toFloat()
        val height = mYourBitmap.height.toFloat()

        // limit of the longer side for the full-size bitmap
        var bigWidth = if (Build.VERSION.SDK_INT < 28) 1920f else 3500f
        // limit of the longer side for the fast bitmap
        var fastWidth = 1280f
        // Scales the longer side to 1280 and keeps the aspect ratio. A 3000x4000 portrait gives
        // 960x1280, and a 4000x3000 landscape gives 1280x960.
        var fastHeight = 1280f / width * height
        if (width < height) {
            fastWidth = 1280f / height * width
            fastHeight = 1280f
        }
        // Same scaling for the full-size cap. On API 28 and above, a 3000x4000 image gives
        // 2625x3500.
        var bigHeight = bigWidth / width * height
        if (width < height) {
            bigHeight = bigWidth
            bigWidth = bigWidth / height * width
        }

        // Only the width is compared, but bigWidth has already been reduced for portrait images,
        // so this still tests the longer side. In the example, 3000 > 2625, so the image is scaled
        // to 2625x3500, while a 1000x2000 image (cap 1750x3500) stays as it is.
        if (width > bigWidth) {
            mYourBitmap =
                Bitmap.createScaledBitmap(
                    mYourBitmap,
                    bigWidth.toInt(),
                    bigHeight.toInt(),
                    true
                )
        }

        // Scales from the possibly already reduced mYourBitmap. A 1000x2000 image gives 640x1280
        // here, because the 1000 width is above the 640 cap computed for it.
        if (width > fastWidth) {
            mFastBitmap =
                Bitmap.createScaledBitmap(
                    mYourBitmap,
                    fastWidth.toInt(),
                    fastHeight.toInt(),
                    true
                )
        } else {
            mFastBitmap = mYourBitmap
        }

        // thumbnail is at most 500 wide and 700 high
        var thuWidth = 500f
        // At 1000x2000 the height comes to 1000, above 700, so the thumbnail is 350x700. At
        // 3000x4000 it is 500x666. At a width of 500 or less the thumbnail is a copy of
        // mYourBitmap, whatever its height, so sketching the preview leaves the image to save as is.
        if (width > 500f) {
            var thuHeight = 500f / width * height
            if (thuHeight > 700f) {
                thuWidth = 500f * (700f / thuHeight)
                thuHeight = 700f
            }
            // The sizes come from the original width and height, but the aspect ratio is the same,
            // so scaling the capped mYourBitmap gives the same proportions.
            thumbnail = Bitmap.createScaledBitmap(
                mYourBitmap,
                thuWidth.toInt(),
                thuHeight.toInt(),
                true
            )
        }
        else{
            thumbnail = mYourBitmap.copy(Bitmap.Config.ARGB_8888, true)
        }
    }

    /**
     * Hides only the start-screen views; the options layout is shown separately by fShowOptions.
     */
    fun fHideMain(){
        val pUploadButton = findViewById<Button>(R.id.upload_button)    //hide original screen elements
        pUploadButton.visibility = View.GONE
        val descr = findViewById<TextView>(R.id.textViewDirDescr)
        val dir = findViewById<TextView>(R.id.textViewDirectory)
        descr.visibility = View.GONE
        dir.visibility = View.GONE
        findViewById<ProgressBar>(R.id.prBarLoading).visibility = View.GONE
        findViewById<TextView>(R.id.textViewProgress).visibility = View.GONE
    }

    /**
     * Records the options state so that a recreated activity returns to this screen, then swaps
     * the start views for the options layout.
     */
    fun fShowOptions(){
        mOptions = 1

        fHideMain()

        mImageView.setImageBitmap(thumbnail)                                                  //show thumbnail in options screen

        findViewById<RelativeLayout>(R.id.RelativeLayoutInner).visibility = View.VISIBLE      //show options screen
    }

    /**
     * The file name combines the current second with a random number from 100 to 999, which makes
     * two saves within the same second unlikely to collide. The JPEG is written at quality 80 and
     * then passed to the media scanner so gallery apps can list it. Afterwards all three shared
     * bitmaps are recycled, so none of them can be drawn again until fSetImage runs again. A
     * FileOutputStream failure propagates to the caller.
     */
    fun saveImage(mFolder: File, appInst_Activity: MainActivity, mSketchBitmap: Bitmap) {
        val time = Calendar.getInstance().time
        val formatter = SimpleDateFormat("yyyy-MM-dd-HHmmss")
        val stringDate = formatter.format(time)
        val mSketchImageFile = File(
            mFolder,
            "sketch-img-" + stringDate + "-" + Random.nextInt(100, 1000) + ".jpg"
        )
        val fOut = FileOutputStream(mSketchImageFile)
        mSketchBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut)
        fOut.flush()
        fOut.close()
        MediaScannerConnection.scanFile(appInst_Activity, arrayOf(mSketchImageFile.toString()), null, null)
        thumbnail.recycle()
        mFastBitmap.recycle()
        mYourBitmap.recycle()
    }

    /**
     * The progress text is set to 2% in every case, but saving starts only once the image view has
     * been laid out with a nonzero width.
     */
    @SuppressLint("SetTextI18n")
    fun fRsButtonClick(
        pTextView: TextView,
        appInst_Activity: MainActivity,
        pLayout: RelativeLayout,
        prBar: ProgressBar,
        switchFastSave: Switch,
        mDirectory: File,
        uploadButton: Button,
        pDirectory: TextView
    ) {
        pTextView.text = "2%"                                                                   //set prs bar 2%
        if(appInst_Activity.mImageView.width > 0) {
            SaveImagePresenter(pLayout, prBar, pTextView, appInst_Activity, switchFastSave, mDirectory, uploadButton, pDirectory).execute()

        }
    }

    /**
     * Runs the split on Dispatchers.IO under its own Job, which callers join to wait for the
     * strips.
     */
    @SuppressLint("StaticFieldLeak")
    class splitImage : CoroutineScope{

        @SuppressLint("StaticFieldLeak")
        fun execute(bmp: Bitmap, reserve: Int) = launch {
            doInBgSplit(bmp, reserve)
            // jobSplit is a plain Job that never completes by itself. Cancelling it after the work
            // is what lets the join in corTh or corFast return.
            cancel()
        } // runs in background thread without blocking the Main Thread

        var jobSplit: Job = Job()
        override val coroutineContext: CoroutineContext
            get() = Dispatchers.IO + jobSplit

        fun cancel() {
            jobSplit.cancel()
        }

        /**
         * Cuts the bitmap into strips that overlap their neighbours by reserve rows, appending at
         * indices 0 to 19, so imagesArray must start empty. Worked example, height 1000 with
         * reserve 9: size is 50. The first strip covers rows 0 to 58, a middle strip i starts at
         * 50*(i-1)-9 and spans 68 rows, and the last starts at 941 and also takes any remainder. A
         * height below imagesCount*reserve (180) makes size smaller than reserve, so the second
         * strip's start row becomes negative.
         */
        private fun doInBgSplit(bmp: Bitmap, reserve: Int) {

            val size = bmp.height / imagesCount
            for (i in 1..imagesCount) {
                if(i == 1){
                    imagesArray.add(i-1, Bitmap.createBitmap(bmp, 0, 0, bmp.width,  size + reserve))
                }
                else if(i == imagesCount){

                    imagesArray.add(i-1, Bitmap.createBitmap(bmp, 0, (imagesCount-1)*size - reserve, bmp.width,  bmp.height - (imagesCount-1)*size + reserve))
                }
                else{
                    imagesArray.add(i-1, Bitmap.createBitmap(bmp, 0, size*(i-1)-reserve, bmp.width,  size + reserve*2))
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    class mergeImage : CoroutineScope{

        @SuppressLint("StaticFieldLeak")
        fun execute(bmp: Bitmap, reserve: Int) = launch {
            doInBgMerge(bmp, reserve)
            cancel()
        } // runs in background thread without blocking the Main Thread

        var jobMerge: Job = Job()
        override val coroutineContext: CoroutineContext
            get() = Dispatchers.IO + jobMerge

        fun cancel() {
            jobMerge.cancel()
        }

        /**
         * Reverses the split. The first strip keeps its top size rows, and every other strip drops
         * its leading reserve rows, then each is drawn back at row size*(i-1) directly into bmp.
         * With height 1000 and reserve 9, strip 3 is cut from row 9, which was original row 100,
         * and drawn at 100. The strips must still have bmp's width and their split heights.
         * Clearing imagesArray afterwards lets the next split start again at index 0.
         */
        private fun doInBgMerge(bmp: Bitmap, reserve: Int) {

            val size = bmp.height / imagesCount

            val canvas = Canvas(bmp)

            for (i in 1..imagesCount) {
                if(i == 1){
                    imagesArray[i-1] = Bitmap.createBitmap(imagesArray[i-1], 0, 0, bmp.width,  size )
                    canvas.drawBitmap(imagesArray[i-1], 0f, 0f, null)
                }
                else if(i == imagesCount){
                    imagesArray[i-1] = Bitmap.createBitmap(imagesArray[i-1], 0, reserve, bmp.width,  bmp.height - (imagesCount-1)*size )
                    canvas.drawBitmap(imagesArray[i-1], 0f, (size * (imagesCount-1)).toFloat(), null)
                }
                else{
                    imagesArray[i-1] = Bitmap.createBitmap(imagesArray[i-1], 0, reserve, bmp.width,  size )
                    canvas.drawBitmap(imagesArray[i-1], 0f, (size * (i-1)).toFloat(), null)
                }
            }
            imagesArray.clear()
        }
    }

    @SuppressLint("StaticFieldLeak")
    class PresenterSketch : CoroutineScope{

        @SuppressLint("StaticFieldLeak")
        fun execute(i: Int) = launch { sketchImageAt(i) } // runs in background thread without blocking the Main Thread

        /**
         * join on this plain Job waits until it is cancelled or completed. execute does neither
         * itself; sketchImageAt cancels it when its strip is done.
         */
        var jobSketch: Job = Job()
        /**
         * A new context object is built on each access, but it always holds the same jobSketch, so
         * every launch is a child of that one Job.
         */
        override val coroutineContext: CoroutineContext
            get() = Dispatchers.IO + jobSketch

        fun cancel() {
            jobSketch.cancel()
        }

    }

    /**
     * Sketches all twenty strips and reports progress to the text view.
     */
    @SuppressLint("StaticFieldLeak")
    class corArraySketch : CoroutineScope{

        @SuppressLint("StaticFieldLeak")
        fun execute(textViewP: TextView) = launch {

            setProgress(textViewP, "2%")

            // Each strip gets its own instance, so its Job can be joined on its own.
            val pSketch = List(imagesCount) {
                PresenterSketch()
            }

            // Twenty tasks run in four batches of five. A batch starts only after every job of the
            // previous batch has been joined, so at most five sketchImageAt calls run at once.
            // Progress rises 5 points per joined job, 25 per batch.
            pSketch[0].execute(0)
            pSketch[1].execute(1)
            pSketch[2].execute(2)
            pSketch[3].execute(3)
            pSketch[4].execute(4)
            pSketch[0].jobSketch.join()
            setProgress(textViewP, "5%")
            pSketch[1].jobSketch.join()
            setProgress(textViewP, "10%")
            pSketch[2].jobSketch.join()
            setProgress(textViewP, "15%")
            pSketch[3].jobSketch.join()
            setProgress(textViewP, "20%")
            pSketch[4].jobSketch.join()
            setProgress(textViewP, "25%")

            pSketch[5].execute(5)
            pSketch[6].execute(6)
            pSketch[7].execute(7)
            pSketch[8].execute(8)
            pSketch[9].execute(9)
            pSketch[5].jobSketch.join()
            setProgress(textViewP, "30%")
            pSketch[6].jobSketch.join()
            setProgress(textViewP, "35%")
            pSketch[7].jobSketch.join()
            setProgress(textViewP, "40%")
            pSketch[8].jobSketch.join()
            setProgress(textViewP, "45%")
            pSketch[9].jobSketch.join()
            setProgress(textViewP, "50%")

            pSketch[10].execute(10)
            pSketch[11].execute(11)
            pSketch[12].execute(12)
            pSketch[13].execute(13)
            pSketch[14].execute(14)
            pSketch[10].jobSketch.join()
            setProgress(textViewP, "55%")
            pSketch[11].jobSketch.join()
            setProgress(textViewP, "60%")
            pSketch[12].jobSketch.join()
            setProgress(textViewP, "65%")
            pSketch[13].jobSketch.join()
            setProgress(textViewP, "70%")
            pSketch[14].jobSketch.join()
            setProgress(textViewP, "75%")

            pSketch[15].execute(15)
            pSketch[16].execute(16)
            pSketch[17].execute(17)
            pSketch[18].execute(18)
            pSketch[19].execute(19)
            pSketch[15].jobSketch.join()
            setProgress(textViewP, "80%")
            pSketch[16].jobSketch.join()
            setProgress(textViewP, "85%")
            pSketch[17].jobSketch.join()
            setProgress(textViewP, "90%")
            pSketch[18].jobSketch.join()
            setProgress(textViewP, "95%")
            pSketch[19].jobSketch.join()
            setProgress(textViewP, "99%")

            // Cancelling its own plain Job is what releases the join on jobArraySketch in corTh or
            // corFast; without this line that join would never return.
            jobArraySketch.cancel()

        }

        var jobArraySketch: Job = Job()
        override val coroutineContext: CoroutineContext
            get() = Dispatchers.IO + jobArraySketch

        // progress text is updated on the main thread
        @SuppressLint("SetTextI18n")
        private suspend fun setProgress(textViewP: TextView, percent: String) {
            // The text view can only be touched on the main thread, so setProgressText runs under
            // Dispatchers.Main while the caller stays on IO.
            withContext(Dispatchers.Main) { setProgressText(textViewP, percent) }
        }
    }

    /**
     * Runs split, sketch and merge on the thumbnail, with 9 overlap rows.
     */
    @SuppressLint("StaticFieldLeak")
    class corTh : CoroutineScope{

        @SuppressLint("StaticFieldLeak")
        fun execute(textViewP: TextView) = launch {
            doInBgTh(textViewP)
            cancel()
            // After cancel the coroutine is itself cancelled, so join throws CancellationException
            // instead of suspending, and the coroutine ends.
            jobTh.join()                             // wait for the job to finish
        }

        /**
         * The stages must run in this order and one at a time, because they all read and write
         * imagesArray.
         */
        private suspend fun doInBgTh(textViewP: TextView) {
            val objSplit = splitImage()
            objSplit.execute(thumbnail, 9)
            objSplit.jobSplit.join()                            // wait for the job to finish

            val objSketch = corArraySketch()
            objSketch.execute(textViewP)
            objSketch.jobArraySketch.join()

            val objMerge = mergeImage()
            objMerge.execute(thumbnail, 9)
            objMerge.jobMerge.join()                             // wait for the job to finish
        }

        fun cancel() {
            jobTh.cancel()
        }

        var jobTh: Job = Job()
        override val coroutineContext: CoroutineContext
            get() = Dispatchers.IO + jobTh
    }

    /**
     * Same pipeline as corTh, but applied to mFastBitmap.
     */
    @SuppressLint("StaticFieldLeak")
    class corFast : CoroutineScope{

        @SuppressLint("StaticFieldLeak")
        fun execute(textViewP: TextView) = launch {
            doInBgFast(textViewP)
            cancel()
            jobFast.join()                             // wait for the job to finish
        }

        private suspend fun doInBgFast(textViewP: TextView) {

            val objSplit = splitImage()
            objSplit.execute(mFastBitmap, 9)
            objSplit.jobSplit.join()                            // wait for the job to finish

            val objSketch = corArraySketch()
            objSketch.execute(textViewP)
            objSketch.jobArraySketch.join()

            val objMerge = mergeImage()
            objMerge.execute(mFastBitmap, 9)
            objMerge.jobMerge.join()                             // wait for the job to finish

        }

        fun cancel() {
            jobFast.cancel()
        }

        var jobFast: Job = Job()
        override val coroutineContext: CoroutineContext
            get() = Dispatchers.IO + jobFast
    }

    /**
     * Registered as a property initializer so that registration happens during construction,
     * before the activity starts, as registerForActivityResult requires. Any result other than
     * RESULT_OK, such as a cancelled pick, leaves the screen unchanged. On success, the progress
     * text is reset and corSelectImage takes the result.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // There are no request codes
                val pTextView = findViewById<TextView>(R.id.textViewProgress)
                pTextView.text = "2%"
                try {
                    if (result != null) {
                        val corSelectImage =
                            corSelectImage(
                                this,
                                pTextView,
                                result
                            )
                        corSelectImage.execute()
                    } else {
                        Toast.makeText(applicationContext, "Error", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: IOException) {
                }
            }
        }
}

package com.telvivan.sketch

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class SaveImagePresenter(
    private val rlInner: RelativeLayout,
    private val loading: ProgressBar,
    private val textViewProgress: TextView,
    private val activity: MainActivity,
    private val fastSaveSwitch: Switch,
    private val directory: File,
    private val uploadButton: Button,
    private val directoryText: TextView,
) : CoroutineScope {

    // создаем свой CoroutineScope с помощью Job
    // По этой причине, наш класс теперь реализует интерфейс CoroutineScope с возвращением для coroutineContext сочетания Job и главного диспетчера
    private var jobSave: Job = Job()
    /**
     * Main dispatcher by default, so onPreExecute and onPostExecute touch views on the UI thread;
     * only doInBackground moves to IO.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + jobSave

    // метод для отмены сопрограммы, если наш класс уничтожается, чтобы избежать утечки, нужно вызывать этот метод если presenter действительно не нужен
    fun cancel() {
        // jobSave is never replaced, so after cancel() this scope launches nothing more; execute()
        // works once per instance.
        jobSave.cancel()
    }

    // асинхронно запускаем нашу сопрограмму без параметров, возвращает Job
    fun execute(): Job = launch {
        // запускаем все наши методы
        onPreExecute()
        // suspend функция, которая приостанавливает сопрограмму, пока не закончит свою работу в дочерней сопрограмме
        doInBackground() // в этом методе мы запускаем другие процессы, где в основном работаем
        onPostExecute()
        //отменяем наш скоуп и дожидаемся когда завершится работа
        cancel()
        jobSave.join()
    }

    private fun onPreExecute() {
        // выполняем действия до запуска в методе
        rlInner.visibility = View.GONE
        loading.visibility = View.VISIBLE
        textViewProgress.visibility = View.VISIBLE
        // Locking rotation keeps a configuration change from recreating the activity while the
        // save runs; onPostExecute unlocks it.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
    }


    // основная работа
    private suspend fun doInBackground() = withContext(Dispatchers.IO) {
        //перейдём на диспетчер Dispatchers.IO когда будем сохранять фото, для этого используем withContext

        if (fastSaveSwitch.isChecked) {
            // в этом случае просто запускаем функцию наброска
            if (mFastBitmap.height < 250) {
                // если изображение небольшое, делаем набросок сразу
                mFastBitmap = fSketch(mFastBitmap)
            } else {
                // если изображение большое, запускаем в другом потоке
                activity.prFast = MainActivity.corFast()
                activity.prFast.execute(textViewProgress)
                activity.prFast.jobFast.join()
            }

            activity.saveImage(directory, activity, mFastBitmap)
        } else {
                //разбиваем на части, делаем набросок, cшиваем, сохраняем
            if (mYourBitmap.height <= 250) {
                mYourBitmap = fSketch(mYourBitmap)
                activity.saveImage(directory, activity, mYourBitmap)
            } else {
                // Split, sketch and merge each run to completion via join() before the next
                // starts; split and merge both take a reserve of 9 rows.
                val objSplit = MainActivity.splitImage()
                objSplit.execute(mYourBitmap, 9)
                objSplit.jobSplit.join()

                val objSketch = MainActivity.corArraySketch()
                objSketch.execute(textViewProgress)
                objSketch.jobArraySketch.join()


                val objMerge = MainActivity.mergeImage()
                objMerge.execute(mYourBitmap, 9)
                objMerge.jobMerge.join()

                activity.saveImage(directory, activity, mYourBitmap)
            }
        }
    }

    private fun onPostExecute() {
        //когда закончат работу другие сопрограммы сюда передам работу в главный поток, с которым работает пользовательский интерфейс
        mOptions = 0
        mSaved = 1
        Toast.makeText(
            activity.applicationContext,
            "Image saved", Toast.LENGTH_LONG
        ).show()
        loading.visibility = View.GONE
        textViewProgress.visibility = View.GONE
        uploadButton.visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.textViewDirDescr).visibility = View.VISIBLE
        directoryText.visibility = View.VISIBLE
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER

    }

}

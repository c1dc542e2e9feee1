/*
 * The README's start command (`mvn test -Dtest=Start`, optionally `-Dactivity=<class>`): the host's
 * part of running the app here, and no more. Robolectric plays the phone (a landscape tablet): the
 * stand-in servers and the CMA peripheral of stubs/ are started, the app is installed as Host does
 * it, the manifest's launcher activity (or the activity named by -Dactivity) is opened through the
 * application, and each activity the app then starts is brought in front, as the system would.
 * Each screen is left in target/start/ as <n>-<activity>.png, the one in front at the end also as
 * screen.png, and their visible texts in texts.txt (also printed).
 * Robolectric's legacy graphics, the only ones on Linux arm64, draw nothing, so the PNGs are painted
 * here from the view tree: each view's solid colour, a grey box for an image, and the texts.
 */
package launcher

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.DrawableWrapper
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.CmaBlePeripheral
import standin.StandIns
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Font
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class Start {

    private val texts = mutableListOf<String>()

    @Test
    fun start() {
        StandIns.start()
        CmaBlePeripheral.install()
        Host.install()
        val app = RuntimeEnvironment.getApplication()

        val name = System.getProperty("activity")
        // A manifest without a launcher activity fails here. -Dactivity takes a fully qualified
        // class name.
        var intent = if (name.isNullOrEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            else Intent().setClassName(app, name)
        // The folder is emptied first so no screens from an earlier run remain.
        val out = File(System.getProperty("start.dir", "target/start")).apply { deleteRecursively(); mkdirs() }
        var front: ActivityController<out Activity>? = null
        var shot = File(out, "screen.png")
        // The activities the app starts come in front, one after the other (a few at most); each is
        // left as <n>-<name>.png, the one in front at the end also as screen.png.
        for (step in 1..10) {
            val previous = front
            // The previous activity is paused before the next one is created and stopped after it,
            // as the system orders it. It is destroyed only if it finished itself.
            previous?.pause()
            front = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
            previous?.stop()
            if (previous?.get()?.isFinishing == true) previous.destroy()
            // Settle first so answers from background work show in the screenshot.
            settle()
            shot = File(out, "$step-${front.get().javaClass.simpleName}.png")
            capture(front.get(), shot)
            intent = nextActivityIntent() ?: break
        }
        // copyTo refuses to overwrite an existing file. Here the folder was emptied at the start
        // and the loop never writes screen.png.
        shot.copyTo(File(out, "screen.png"))
        File(out, "texts.txt").writeText(texts.joinToString("\n", postfix = "\n"))
        println(texts.joinToString("\n"))
        println("Screen: ${File(out, "screen.png").absolutePath}")
    }

    /** Paints the activity's window and the dialogs shown over it, and notes their texts. */
    private fun capture(activity: Activity, file: File) {
        val root = activity.window.decorView
        // BufferedImage rejects a zero size, so a window that was never laid out still gives a 1×1
        // image.
        val image = BufferedImage(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        g.color = Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        texts += "[${activity.javaClass.name}]"
        paint(g, root, 0, 0)
        // Dialogs owned by another activity are left out.
        for (dialog in ShadowDialog.getShownDialogs().filter { it.isShowing && it.ownerActivity.let { owner -> owner == null || owner == activity } }) {
            val decor = dialog.window!!.decorView
            // Each dialog dims everything below it by about 38% (alpha 96 of 255), so stacked
            // dialogs darken further.
            g.color = Color(0, 0, 0, 96)
            g.fillRect(0, 0, image.width, image.height)
            texts += "[dialog ${dialog.javaClass.name}]"
            // Centred on the screen. For example, a 600-px dialog on the 1280-px image starts at x
            // = 340.
            paint(g, decor, (image.width - decor.width) / 2, (image.height - decor.height) / 2)
        }
        g.dispose()
        ImageIO.write(image, "png", file)
    }

    /** Runs what the main thread has to do, giving the app's background work time to answer. */
    private fun settle() {
        // About a second in 100 ms steps lets background threads answer. The final idle runs
        // whatever they posted.
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The next activity of this app that was started; others (system screens) are passed over. */
    private fun nextActivityIntent(): Intent? {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: return null
            if (intent.component?.packageName == app.packageName) return intent
        }
    }

    private fun paint(g: Graphics2D, view: View, x: Int, y: Int) {
        // Hidden and zero-size views are skipped along with all their children.
        if (view.visibility != View.VISIBLE || view.width == 0 || view.height == 0) return
        colorOf(view)?.let {
            g.color = it
            g.fillRect(x, y, view.width, view.height)
        }
        // An image is shown as its drawable's solid colour, or grey when it has none, filling only
        // the area inside its padding.
        if (view is ImageView && view.drawable != null) {
            g.color = colorOf(view.drawable) ?: Color.LIGHT_GRAY
            g.fillRect(x + view.paddingLeft, y + view.paddingTop,
                view.width - view.paddingLeft - view.paddingRight, view.height - view.paddingTop - view.paddingBottom)
        }
        if (view is TextView) paintText(g, view, x, y)
        if (view is ViewGroup) {
            // Children are clipped to this view and shifted by its scroll. The clip is then
            // restored so siblings are not cut.
            val clip = g.clip
            g.clipRect(x, y, view.width, view.height)
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                paint(g, child, x + child.left - view.scrollX, y + child.top - view.scrollY)
            }
            g.clip = clip
        }
    }

    private fun paintText(g: Graphics2D, view: TextView, x: Int, y: Int) {
        var left = x + view.paddingLeft
        if (view is CompoundButton) {
            // The check box is a square the size of the text. For example, at 24 px a checked box
            // gets a 19 px fill inset by 3, and the text starts 32 px further right.
            val box = view.textSize.toInt()
            g.color = Color(view.currentTextColor)
            g.stroke = BasicStroke(2f)
            g.drawRect(left, y + (view.height - box) / 2, box, box)
            if (view.isChecked) g.fillRect(left + 3, y + (view.height - box) / 2 + 3, box - 5, box - 5)
            left += box + 8
        }
        // An empty text falls back to the hint, which texts.txt records in parentheses. Blank text
        // is neither painted nor recorded.
        val hint = view.text.isEmpty()
        val text = (if (hint) view.hint ?: "" else view.text).toString()
        if (text.isBlank()) return
        texts += if (hint) "($text)" else text
        g.font = Font(Font.SANS_SERIF, Font.PLAIN, view.textSize.toInt())
        g.color = if (hint || !view.isEnabled) Color.GRAY else Color(view.currentTextColor)
        val metrics = g.fontMetrics
        val lines = text.split("\n")
        var top = y + view.paddingTop
        // Only center_vertical is honoured. Every other vertical gravity, bottom included, starts
        // at the top padding.
        if (view.gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.CENTER_VERTICAL) {
            top = y + (view.height - lines.size * metrics.height) / 2
        }
        for (line in lines) {
            val width = metrics.stringWidth(line)
            // Only center_horizontal is honoured. Right or end gravity is drawn from the left
            // padding.
            val lineLeft = if (view.gravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.CENTER_HORIZONTAL) {
                x + (view.width - width) / 2
            } else {
                left
            }
            // drawString places the baseline, so the ascent moves the line down to its top.
            g.drawString(line, lineLeft, top + metrics.ascent)
            top += metrics.height
        }
    }

    /** The solid colour a drawable shows, through the containers that wrap it. */
    private fun colorOf(view: View): Color? = colorOf(view.background) ?: runCatching {
        // A view that draws its own background field (the action bar's container) behind a proxy.
        colorOf(view.javaClass.getDeclaredField("mBackground").apply { isAccessible = true }.get(view) as Drawable?)
    }.getOrNull()

    private fun colorOf(drawable: Drawable?): Color? = when (drawable) {
        is ColorDrawable -> Color(drawable.color, true).takeIf { it.alpha > 0 }
        is GradientDrawable -> drawable.color?.let { Color(it.getColorForState(drawable.state, it.defaultColor), true) }
        is DrawableContainer -> colorOf(drawable.current)
        is DrawableWrapper -> colorOf(drawable.drawable)
        is LayerDrawable -> (0 until drawable.numberOfLayers).mapNotNull { colorOf(drawable.getDrawable(it)) }.firstOrNull()
        else -> null
    }
}

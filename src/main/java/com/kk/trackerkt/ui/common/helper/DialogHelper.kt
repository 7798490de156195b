/*
 * Gathers the app's confirmation, notice, choice-sheet and text-input dialogs behind one object
 * with no state. Screens pass a FragmentManager or Context plus callbacks, and each method builds
 * its dialog and shows it at once. Nothing is returned, so results arrive only through the
 * listeners. Most methods chain a MessageDialogBuilder with string resources and wire the positive
 * button to the caller's listener, while the sheet methods turn a tapped row position into a
 * Boolean or pass the row straight through. The adapter and text-input dialogs are built first,
 * then an adapter callback or a text-change stream is hooked up to switch the confirm button on or
 * off, and only after that is the dialog shown.
 */
package com.kk.trackerkt.ui.common.helper

import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import app.rx.disposable.ProxyDisposableObserver
import com.jakewharton.rxbinding3.widget.textChanges
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.ui.dialog.ArraySheetDialog
import com.kk.framework.core.ui.dialog.CustomDialog
import com.kk.framework.core.ui.dialog.MessageDialog
import com.kk.trackerkt.data.model.DeviceBindUserEntity
import com.kk.trackerkt.ui.common.dialog.TrackerAdapterDialog
import com.kk.trackerkt.ui.device.manage.adapter.DeviceManageClearDataAdapter
import com.kk.trackerkt.ui.device.manage.adapter.DeviceManageTransferAdapter
import com.kk.trackerkt.ui.extensions.applyUserNameFilter
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * No fields are held; each call creates and shows a new dialog instance, and nothing is cached
 * between calls.
 */
object DialogHelper {

    /**
     * Maps the tapped row to a Boolean: position 0 gives true and any other position gives false,
     * so the order of R.array.boolean_choice decides the meaning, and reordering that array flips
     * the answers callers receive.
     */
    fun showBooleanChoiceSheet(context: Context, listener: (Boolean) -> Unit) {
        ArraySheetDialog(context).apply {
            setItemsRes(R.array.boolean_choice)
            setOnItemClickListener { _, position -> listener(position == 0) }
            show()
        }
    }

    /**
     * The negative button gets a null listener, so only a positive tap reaches the caller; the
     * same shape repeats in most message dialogs below.
     */
    fun showDeleteConfirmDialog(fragmentManager: FragmentManager, listener: () -> Unit) {
        MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.delete_confirm_dialog_title)
                .setMessageRes(R.string.delete_confirm_dialog_message)
                .setNegativeButton(R.string.text_dialog_negative, null)
                .setPositiveButton(R.string.text_dialog_positive) { listener() }
                .build().showDialog(fragmentManager)
    }

    fun showNamedDeviceDialog(context: Context, fragmentManager: FragmentManager, userName: String, listener: () -> Unit) {
        // userName fills the single format argument of the message resource, which must not expect
        // more arguments than are passed here or formatting fails.
        val message = context.getString(R.string.named_device_dialog_message, userName)
        MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.named_device_dialog_title)
                .setMessageText(message)
                .setNegativeButton(R.string.text_dialog_negative, null)
                .setPositiveButton(R.string.text_dialog_positive) { listener() }
                .build().showDialog(fragmentManager)
    }

    fun showWearerDeviceDialog(context: Context, fragmentManager: FragmentManager, userName: String, wearerName: String, listener: () -> Unit) {
        // Arguments are passed in the order userName then wearerName, so the placeholders in the
        // resource must follow that order.
        val message = context.getString(R.string.wearer_device_dialog_message, userName, wearerName)
        MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.wearer_device_dialog_title)
                .setMessageText(message)
                .setNegativeButton(R.string.text_dialog_negative, null)
                .setPositiveButton(R.string.text_dialog_positive) { listener() }
                .build().showDialog(fragmentManager)
    }

    fun showWearerDescDialog(context: Context, fragmentManager: FragmentManager, wearerName: String?, listener: () -> Unit) {
        // A null wearerName is replaced with an empty string, so the message shows a blank instead
        // of the word null that formatting would otherwise print.
        val message = context.getString(R.string.wearer_desc_dialog_message, wearerName ?: "")
        MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.wearer_desc_dialog_title)
                .setMessageText(message)
                .setNegativeButton(R.string.text_dialog_negative, null)
                .setPositiveButton(R.string.text_dialog_positive) { listener() }
                .build().showDialog(fragmentManager)
    }

    /**
     * Unlike the delete-style dialogs, both buttons report back: cancelListener on the negative
     * tap and confirmListener on the positive one. No message text is set, only a title.
     */
    fun showCancelConfirmDialog(fragmentManager: FragmentManager, cancelListener: () -> Unit, confirmListener: () -> Unit) {
        MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.cancel_confirm_dialog_title)
                .setNegativeButton(R.string.text_dialog_negative) { cancelListener() }
                .setPositiveButton(R.string.text_cancel_confirm_positive) { confirmListener() }
                .build().showDialog(fragmentManager)
    }

    /**
     * Same two-button shape as the delete confirm, but with its own positive label from
     * R.string.alert_dialog_positive.
     */
    fun showAlertDialog(fragmentManager: FragmentManager, listener: () -> Unit) {
        MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.alert_dialog_title)
                .setMessageRes(R.string.alert_dialog_message)
                .setNegativeButton(R.string.text_dialog_negative, null)
                .setPositiveButton(R.string.alert_dialog_positive) { listener() }
                .build().showDialog(fragmentManager)
    }

    fun showNoticeDialog(fragmentManager: FragmentManager, listener: () -> Unit) {
        MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.notice_dialog_title)
                .setMessageRes(R.string.notice_dialog_message)
                .setNegativeButton(R.string.text_dialog_negative, null)
                .setPositiveButton(R.string.text_dialog_positive) { listener() }
                .build().showDialog(fragmentManager)
    }

    /**
     * Both buttons call back, so the caller can react to a refusal as well as to a confirmation.
     */
    fun showDualConfirmDialog(fragmentManager: FragmentManager, cancelCallback: () -> Unit, okCallback: () -> Unit) {
        MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.dual_confirm_dialog_title)
                .setMessageRes(R.string.dual_confirm_dialog_message)
                .setNegativeButton(R.string.text_dialog_negative) { cancelCallback() }
                .setPositiveButton(R.string.dual_confirm_dialog_positive) { okCallback() }
                .build().showDialog(fragmentManager)
    }

    fun showTransferDeviceDialog(fragmentManager: FragmentManager, entityList: List<DeviceBindUserEntity>, listener: (DeviceBindUserEntity) -> Unit) {
        val adapter = DeviceManageTransferAdapter()
        // The adapter gets a mutable copy of entityList, so later changes to the caller's list do
        // not reach the dialog.
        adapter.setNewData(entityList.toMutableList())

        val dialog = TrackerAdapterDialog.Builder().apply {
            setTitleRes(R.string.transfer_device_dialog_title)
            setAdapter(adapter)

            // The selection is read when confirm is tapped. selectedPosition must point at a real
            // row, and the disabled confirm button guards this until a row is chosen.
            setConfirm(R.string.text_dialog_positive) { listener(adapter.getItem(adapter.selectedPosition)) }
            setConfirmEnabled(false) // Default to false and update later when user makes a selection
        }.build()

        // This is set after build because it needs the built dialog. It only ever enables confirm,
        // so once any row has been chosen the button stays on.
        adapter.selectionCallback = { dialog.setConfirmEnabled(true) }

        // Shown only after the callback is wired, so a selection made right away still enables
        // confirm.
        dialog.showDialog(fragmentManager)
    }

    /**
     * Title only, with no message body; only the positive tap calls the listener.
     */
    fun showRebootConfirmDialog(fragmentManager: FragmentManager, listener: () -> Unit) {
        MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.title_confirm_dialog_title)
                .setNegativeButton(R.string.text_dialog_negative, null)
                .setPositiveButton(R.string.text_dialog_positive) { listener() }
                .build().showDialog(fragmentManager)
    }

    /**
     * The caller chooses the confirm label through confirmTextRes. The listener receives
     * adapter.isClearSelected() as it stands when confirm is tapped, not when the dialog opens,
     * and no confirm gating is set here, unlike the transfer dialog.
     */
    fun showClearDataDialog(fragmentManager: FragmentManager, @StringRes confirmTextRes: Int, listener: (Boolean) -> Unit) {
        val adapter = DeviceManageClearDataAdapter()
        TrackerAdapterDialog.Builder().apply {
            setTitleRes(R.string.clear_data_dialog_title)
            setAdapter(adapter)
            setConfirm(confirmTextRes) { listener(adapter.isClearSelected()) }
        }.build().showDialog(fragmentManager)
    }

    /**
     * Same position mapping as the boolean sheet: row 0 gives true and every other row gives
     * false, with the rows taken from R.array.delete_choice.
     */
    fun showDeleteChoiceSheet(context: Context, listener: (Boolean) -> Unit) {
        ArraySheetDialog(context).apply {
            setItemsRes(R.array.delete_choice)
            setOnItemClickListener { _, position -> listener(position == 0) }
            show()
        }
    }

    /**
     * The title is resolved through the Context and passed as text. The single positive button has
     * a null listener, so this dialog only informs and calls nothing back.
     */
    fun showIntervalTooShortDialog(context: Context, fragmentManager: FragmentManager) {
        MessageDialog.MessageDialogBuilder()
                .setTitleText(context.getString(R.string.interval_too_short_dialog_title))
                .setPositiveButton(R.string.text_dialog_positive, null)
                .build().showDialog(fragmentManager)
    }

    /**
     * The positive button uses its own label, text_action_confirm_dialog_positive; the negative
     * tap reports nothing.
     */
    fun showDeleteAccountDialog(fragmentManager: FragmentManager, listener: () -> Unit) {
        MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.action_confirm_dialog_title)
                .setMessageRes(R.string.action_confirm_dialog_message)
                .setNegativeButton(R.string.text_dialog_negative, null)
                .setPositiveButton(R.string.text_action_confirm_dialog_positive) { listener() }
                .build().showDialog(fragmentManager)
    }

    fun showResetConfirmDialog(fragmentManager: FragmentManager, listener: () -> Unit) {
        MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.prompt_dialog_title)
                .setMessageRes(R.string.prompt_dialog_message)
                .setNegativeButton(R.string.text_dialog_negative, null)
                .setPositiveButton(R.string.text_dialog_positive) { listener() }
                .build().showDialog(fragmentManager)
    }

    fun showRemainingDaysDialog(context: Context, fragmentManager: FragmentManager, remaining: Long, listener: () -> Unit) {
        // remaining is an absolute epoch time in milliseconds, not a duration: the Calendar
        // renders it as a date, and the day count below measures from now up to it.
        val calendar = Calendar.getInstance().apply { timeInMillis = remaining }
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so the +1 turns March (2) into 3 for display.
        val month = calendar.get(Calendar.MONTH) + 1
        val date = calendar.get(Calendar.DATE)

        // toDays truncates toward zero, so 3 days and 20 hours ahead gives 3. A time 10 hours in
        // the past gives 0, and one 36 hours in the past gives -1.
        val days = TimeUnit.MILLISECONDS.toDays(remaining - System.currentTimeMillis())
        // Format arguments go in the order days, year, month, date, and the resource's
        // placeholders must match that order.
        val text = context.getString(R.string.remaining_days_dialog_message, days, year, month, date)

        MessageDialog.MessageDialogBuilder().apply {
            // Marked not cancelable, so the answer is left to the two buttons.
            setCancelable(false)
            setMessageText(text)
            setNegativeButton(R.string.text_dialog_negative, null)
            setPositiveButton(R.string.text_dialog_positive) { listener() }
        }.build().showDialog(fragmentManager)
    }

    /**
     * Same confirm shape as showNoticeDialog, using the reminder title and message resources.
     */
    fun showNoticeDialogL(fragmentManager: FragmentManager, listener: () -> Unit) {
        MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.reminder_dialog_title)
                .setMessageRes(R.string.reminder_dialog_message)
                .setNegativeButton(R.string.text_dialog_negative, null)
                .setPositiveButton(R.string.text_dialog_positive) { listener() }
                .build().showDialog(fragmentManager)
    }

    fun showTextInputDialog(content: Context, fragmentManager: FragmentManager, listener: (String) -> Unit) {
        // Inflated with a null parent, so the root's layout params from XML are not applied here;
        // the view is placed by CustomDialog through setContentView.
        val view = LayoutInflater.from(content).inflate(R.layout.dialog_text_input, null)
        val editText = view.findViewById<EditText>(R.id.edit_text)
        // Focus is requested on the inflated field before the dialog exists, so the field is the
        // focused view when the dialog shows.
        editText.requestFocus()

        val dialog = CustomDialog.CustomDialogBuilder().apply {
            setContentView(view)
            // The positive button starts disabled; the text-change observer below is what turns it
            // on.
            setPositiveEnabled(false)
            setTitleRes(R.string.text_input_dialog_title)
            setMessageRes(R.string.text_input_dialog_message)
            setMarginBottom(0)
        }.also { builder ->
            builder.setNegativeButton(R.string.text_dialog_negative, null)
            // The field is read when the button is tapped and is passed untrimmed.
            builder.setPositiveButton(R.string.text_dialog_positive) { listener(editText.text.toString()) }
        }.build()

        // textChanges emits the current text as soon as it is subscribed and then on every edit,
        // so the button state tracks the field from the start, and clearing the field disables it
        // again. The check only tests the length, so text made only of spaces enables the button.
        editText.textChanges().subscribe(object : ProxyDisposableObserver<CharSequence>() {
            override fun onNext(t: CharSequence) {
                dialog.setPositiveButtonEnabled(t.isNotEmpty())
            }
        })

        // Shown last, after the observer has already set the initial button state.
        dialog.showDialog(fragmentManager)
    }

    /**
     * Title only, with one positive button and a null listener, so no caller code runs.
     */
    fun showNoMapAppDialog(fragmentManager: FragmentManager) {
        MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.simple_dialog_title)
                .setPositiveButton(R.string.text_dialog_positive, null)
                .build().showDialog(fragmentManager)
    }

    fun showTextChoiceSheet(context: Context, listener: (CharSequence, Int) -> Unit) {
        ArraySheetDialog(context).apply {
            setItemsRes(R.array.char_choice)
            // Text and position are passed through unchanged; callers that branch on position
            // depend on the order of R.array.char_choice.
            setOnItemClickListener { text, position -> listener(text, position) }
            show()
        }
    }

    fun showItemsSheet(context: Context, items: Array<String>, listener: (CharSequence, Int) -> Unit) {
        ArraySheetDialog(context).apply {
            setItems(items)
            // position indexes into the items array the caller passed, so items[position] equals
            // the text the listener receives.
            setOnItemClickListener { text, position -> listener(text, position) }
            show()
        }
    }

    /**
     * Title only, with no message body; the positive label comes from
     * text_title_action_dialog_positive.
     */
    fun showLogoutDialog(fragmentManager: FragmentManager, listener: () -> Unit) {
        MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.title_action_dialog_title)
                .setNegativeButton(R.string.text_dialog_negative, null)
                .setPositiveButton(R.string.text_title_action_dialog_positive) { listener() }
                .build().showDialog(fragmentManager)
    }

    fun showRemoveNoticeDialog(fragmentManager: FragmentManager, listener: () -> Unit) {
        // Reuses the dual confirm positive label, but only the positive tap calls back.
        MessageDialog.MessageDialogBuilder().setTitleRes(R.string.warning_dialog_title)
                .setNegativeButton(R.string.text_dialog_negative, null)
                .setPositiveButton(R.string.dual_confirm_dialog_positive) { listener() }
                .build().showDialog(fragmentManager)
    }

    fun showLocationNoticeDialog(fragmentManager: FragmentManager, listener: () -> Unit) {
        // Same confirm shape as the other notice dialogs, using the hint resources.
        MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.hint_dialog_title)
                .setMessageRes(R.string.hint_dialog_message)
                .setNegativeButton(R.string.text_dialog_negative, null)
                .setPositiveButton(R.string.text_dialog_positive) { listener() }
                .build().showDialog(fragmentManager)
    }

    fun showPasswordInputDialog(content: Context, fragmentManager: FragmentManager, listener: (String) -> Unit) {
        val view = LayoutInflater.from(content).inflate(R.layout.dialog_email_input, null)
        val editText = view.findViewById<EditText>(R.id.edit_text)
        editText.requestFocus()

        val dialog = CustomDialog.CustomDialogBuilder().apply {
            setContentView(view)
            setPositiveEnabled(false)
            setTitleRes(R.string.email_input_dialog_title)
            setMessageRes(R.string.email_input_dialog_message)
            setMarginBottom(0)
        }.also { builder ->
            builder.setNegativeButton(R.string.text_dialog_negative, null)
            // The trim applies only to what the listener gets, while the enable check below sees
            // the untrimmed text. A field holding only spaces therefore enables the button and
            // hands the listener an empty string.
            builder.setPositiveButton(R.string.text_dialog_positive) { listener(editText.text.toString().trim()) }
        }.build()

        editText.textChanges().subscribe(object : ProxyDisposableObserver<CharSequence>() {
            override fun onNext(t: CharSequence) {
                dialog.setPositiveButtonEnabled(t.isNotEmpty())
            }
        })

        dialog.showDialog(fragmentManager)
    }

    fun showNicknameInputDialog(content: Context, fragmentManager: FragmentManager, listener: (String) -> Unit) {
        val view = LayoutInflater.from(content).inflate(R.layout.dialog_nickname_input, null)
        val editText = view.findViewById<EditText>(R.id.edit_text)
        // Applied before focus and before the observer subscribes, so both the enable check and
        // the listener see the field as applyUserNameFilter leaves it.
        editText.applyUserNameFilter()
        editText.requestFocus()

        val dialog = CustomDialog.CustomDialogBuilder().apply {
            setContentView(view)
            setPositiveEnabled(false)
            setTitleRes(R.string.nickname_input_dialog_title)
            setMessageRes(R.string.nickname_input_dialog_message)
            setMarginBottom(0)
        }.also { builder ->
            builder.setNegativeButton(R.string.text_dialog_negative, null)
            // Passed untrimmed, unlike the password input dialog.
            builder.setPositiveButton(R.string.text_dialog_positive) { listener(editText.text.toString()) }
        }.build()
        editText.textChanges().subscribe(object : ProxyDisposableObserver<CharSequence>() {
            override fun onNext(t: CharSequence) {
                dialog.setPositiveButtonEnabled(t.isNotEmpty())
            }
        })

        dialog.showDialog(fragmentManager)
    }

    fun showUsernameInputDialog(content: Context, fragmentManager: FragmentManager, listener: (String) -> Unit) {
        val view = LayoutInflater.from(content).inflate(R.layout.dialog_username_input, null)
        val editText = view.findViewById<EditText>(R.id.edit_text)
        // Same ordering as the nickname dialog: the filter is applied first, then focus, then the
        // observer.
        editText.applyUserNameFilter()
        editText.requestFocus()

        val dialog = CustomDialog.CustomDialogBuilder().apply {
            setContentView(view)
            setPositiveEnabled(false)
            setTitleRes(R.string.username_input_dialog_title)
            setMessageRes(R.string.username_input_dialog_message)
            setMarginBottom(0)
        }.also { builder ->
            builder.setNegativeButton(R.string.text_dialog_negative, null)
            // The text is read when the button is tapped and passed untrimmed.
            builder.setPositiveButton(R.string.text_dialog_positive) { listener(editText.text.toString()) }
        }.build()
        editText.textChanges().subscribe(object : ProxyDisposableObserver<CharSequence>() {
            override fun onNext(t: CharSequence) {
                dialog.setPositiveButtonEnabled(t.isNotEmpty())
            }
        })

        dialog.showDialog(fragmentManager)
    }

    fun showUnbindDeviceFirstDialog(fragmentManager: FragmentManager) {
        // A single positive button with a null listener, so the dialog only informs.
        MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.info_dialog_title)
                .setMessageRes(R.string.info_dialog_message)
                .setPositiveButton(R.string.text_dialog_positive, null)
                .build().showDialog(fragmentManager)
    }

    /**
     * The cancel path is wired twice: both the negative button and setCancelListener call
     * onCancel, so a cancel of the dialog still reaches the caller as a refusal.
     */
    fun showDualConfirmDialogX(fragmentManager: FragmentManager, onCancel: () -> Unit, onConfirm: () -> Unit) {
        MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.choice_dialog_title)
                .setMessageRes(R.string.choice_dialog_message)
                .setNegativeButton(R.string.text_choice_dialog_negative) { onCancel() }
                .setPositiveButton(R.string.text_choice_dialog_positive) { onConfirm() }
                .setCancelListener { onCancel() }
                .build().showDialog(fragmentManager)
    }

    /**
     * Same confirm shape as showNoticeDialog, using the tip resources.
     */
    fun showNoticeDialogQ(fragmentManager: FragmentManager, listener: () -> Unit) {
        MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.tip_dialog_title)
                .setMessageRes(R.string.tip_dialog_message)
                .setNegativeButton(R.string.text_dialog_negative, null)
                .setPositiveButton(R.string.text_dialog_positive) { listener() }
                .build().showDialog(fragmentManager)
    }

    /**
     * Same confirm shape, using the attention resources; only the positive tap calls the listener.
     */
    fun showAttentionDialog(fragmentManager: FragmentManager, listener: () -> Unit) {
        MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.attention_dialog_title)
                .setMessageRes(R.string.attention_dialog_message)
                .setNegativeButton(R.string.text_dialog_negative, null)
                .setPositiveButton(R.string.text_dialog_positive) { listener() }
                .build().showDialog(fragmentManager)
    }

}

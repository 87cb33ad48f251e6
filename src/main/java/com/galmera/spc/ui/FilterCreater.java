/*
 * Runs a two-step wizard that creates call and SMS filters. In step 1 the user picks a template
 * from a list, which stores its position in _currentFilterTemplate and enables Next. The first
 * Next click flips the ViewFlipper to step 2, where numbers and a label are chosen in ImportNumber
 * and SelectLabel. Those choices are read back from SpcUtil's shared selection state in onResume.
 * The second click reads the checked operations and dispatches by template: number templates walk
 * the chosen numbers one at a time through checkDuplicate, asking before any overwrite, while
 * unknown-source templates replace one stored filter.
 */
package com.galmera.spc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galmera.spc.R;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.Label;
import com.galmera.spc.db.SpcContact;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.util.DialogHelper;
import com.galmera.spc.util.FilterTemplateManager;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.DialogAction;
import com.galmera.util.ToastUtil;

import java.util.List;

public class FilterCreater extends Activity
{
    private Button _nextButton;
    private Button _cancelButton;
    private ListView _optionList;
    /**
     * Set to 1 while the template list shows and incremented by step2; the Next listener uses it
     * to choose between advancing and creating filters, so every click after the first tries
     * creation.
     */
    private int _step = 1;

    // filter template list
    private int _currentFilterTemplate = -1; // 0 - block someone, 1 - block
                                             // unknown source, 2 - move
                                             // someone, 3 - move unkown source

    // step 2 components
    ViewFlipper _vf;
    /**
     * Loaded in onCreate and attached to the flipper by initViewFlipper, which must therefore run
     * after they are assigned.
     */
    private Animation _slideIn, _slideOut;
    private ImageView _numberClickHere;
    private ImageView _labelClickHere;
    private ImageView _numberClickHereSmall;
    private ImageView _labelClickHereSmall;
    private TextView _number;
    private TextView _label;
    private TextView _editNumberDescription;
    private TextView _editLabelDescription;
    private View _editNumber;
    private View _editLabel;
    /**
     * Loaded once in onCreate and reused as the prefix of each per-number overwrite question in
     * checkDuplicate.
     */
    private String _overrideMessage;

    /**
     * initStep2 must run before onResume, because resetEditNumber and resetEditLabel dereference
     * the step 2 views it looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_creater);

        SpcDBHelper.init(this);
        FilterTemplateManager.init(this);
        initListView(); // step 1
        // The template is still -1 here, so this builds a provisional list; step2 rebuilds it once
        // a template is known.
        initOptionsListView(); // step2
        initButtons();
        _slideIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        _slideOut = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        initViewFlipper();
        _overrideMessage = getString(R.string.overwrite_existing_filter);
        initStep2();
        // Clears numbers and label left in the shared selection by earlier runs, so step 2 starts
        // empty.
        SpcUtil.resetCurrentSelected();
    }

    @Override
    public void onResume()
    {
        // Paired with setPausedActivityName in onPause, both keyed by this class name, and called
        // before the superclass resumes.
        HistoryViewStack.isBackFromOtherApp(this, getClass().getName());
        super.onResume();
        // Each resume re-reads the shared selection, which is how picks made in ImportNumber and
        // SelectLabel show up after those activities return.
        resetEditNumber();
        resetEditLabel();
    }

    @Override
    protected void onPause()
    {
        HistoryViewStack.setPausedActivityName(getClass().getName());
        super.onPause();
    }

    /**
     * An empty selection leaves the number row unchanged. Otherwise the first number is shown,
     * with the count appended when there are several; for example, ["555", "777", "888"] displays
     * "555  (3)".
     */
    private void resetEditNumber()
    {
        List<String> numbers = SpcUtil.getCurrentSelectedNumbers();

        if (numbers.size() > 0)
        {
            _numberClickHere.setVisibility(View.GONE);
            String str = numbers.get(0);

            if (numbers.size() > 1)
            {
                str = str + "  (" + numbers.size() + ")";
            }

            _number.setText(str);

            // The small hint and description are revealed only once, while still GONE, and never
            // for unknown-source templates, whose number row disableEditNumber has locked.
            if (_editNumberDescription.getVisibility() == View.GONE
                    && _currentFilterTemplate != FilterTemplateManager.BLOCK_SMS_CALL_FROM_UNKNOWN_SOURCE
                    && _currentFilterTemplate != FilterTemplateManager.MOVE_SMS_CALL_WITH_UNKNOWN_SOURCE_TO_A_LABEL)
            {
                _numberClickHereSmall.setVisibility(View.VISIBLE);
                _editNumberDescription.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A label id of -1 means no label is chosen yet, and the row keeps its prompt text.
     */
    private void resetEditLabel()
    {
        long labelId = SpcUtil.getCurrentSelectedLabelId();

        if (labelId != -1)
        {
            _labelClickHere.setVisibility(View.GONE);
            Label lable = SpcDBHelper.fetchLableById(labelId);
            _label.setText(lable.getLabel());

            // Block templates are skipped because disableEditlabel has fixed their label row.
            if (_editLabelDescription.getVisibility() == View.GONE
                    && _currentFilterTemplate != FilterTemplateManager.BLOCK_SMS_CALL_FROM_SOMEONE
                    && _currentFilterTemplate != FilterTemplateManager.BLOCK_SMS_CALL_FROM_UNKNOWN_SOURCE)
            {
                _labelClickHereSmall.setVisibility(View.VISIBLE);
                _editLabelDescription.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The clicked position becomes the template id directly, so the order from getFilterTemplates
     * must match the FilterTemplateManager constants compared throughout this class.
     */
    private void initListView()
    {
        ListView listView = (ListView) findViewById(R.id.filter_template_list);

        listView.setAdapter(new ArrayAdapter(this,
                R.layout.simple_list_item_single_choice, FilterTemplateManager
                        .getFilterTemplates()));
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                _currentFilterTemplate = position;

                // Next starts disabled in initButtons, so step2 can only run after a template has
                // been picked.
                if (!_nextButton.isEnabled())
                {
                    _nextButton.setEnabled(true);
                }
            }
        });
    }

    private void initButtons()
    {
        _nextButton = (Button) findViewById(R.id.btn_next);
        _nextButton.setEnabled(false);

        _cancelButton = (Button) findViewById(R.id.btn_cancel);
        _cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        _nextButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The first click moves to step 2 and relabels Next as Finish. If validation in
                // createFilters fails, a toast shows and the user stays on step 2 to correct the
                // input.
                if (_step == 1)
                {
                    step2();
                    _cancelButton.setVisibility(View.VISIBLE);
                    _nextButton.setText(R.string.finish);
                    _nextButton.setCompoundDrawables(null, null, null, null);
                } else
                {
                    creatFilters();
                }
            }
        });
    }

    private void step2()
    {
        _step++;

        // The -1 guard keeps the flipper on step 1 if no template is set, although _step has
        // already advanced. The options list is rebuilt here so its first two entries read block
        // or move to match the chosen template.
        if (_currentFilterTemplate != -1)
        {
            // switch in the right view by the current selection
            initOptionsListView();

            switch (_currentFilterTemplate)
            {
            case FilterTemplateManager.BLOCK_SMS_CALL_FROM_SOMEONE:
                disableEditlabel();
                // Block templates never ask for a label; label id 2 is stored so the filter
                // generators get a label, and the row shows the spam text.
                SpcUtil.setCurrentSelectedLabelId(2L);

                break;
            case FilterTemplateManager.BLOCK_SMS_CALL_FROM_UNKNOWN_SOURCE:
                disableEditNumber();
                disableEditlabel();
                SpcUtil.setCurrentSelectedLabelId(2L);

                break;
            // MOVE_SMS_CALL_WITH_SOMEONE_TO_A_LABEL has no case, so both its number and label rows
            // stay editable.
            case FilterTemplateManager.MOVE_SMS_CALL_WITH_UNKNOWN_SOURCE_TO_A_LABEL:
                disableEditNumber();
                break;
            }// end switch

            // Shows step 2, which the flipper animates with the push-left animations.
            _vf.showNext();
            setTitle(FilterTemplateManager
                    .getTemplateDescription(_currentFilterTemplate));
        }
    }

    /**
     * Used for unknown-source templates: the row shows fixed text and stops accepting clicks, and
     * resetEditNumber's template check keeps its hint hidden.
     */
    private void disableEditNumber()
    {
        _numberClickHere.setVisibility(View.GONE);
        _editNumberDescription.setVisibility(View.GONE);
        _number.setText(R.string.unknown_source);
        _number.setEnabled(false);
        _editNumber.setEnabled(false);
    }

    /**
     * The block templates' counterpart of disableEditNumber, which locks the label row to the spam
     * text.
     */
    private void disableEditlabel()
    {
        _labelClickHere.setVisibility(View.GONE);
        _editLabelDescription.setVisibility(View.GONE);
        _label.setText(R.string.spam);
        _label.setEnabled(false);
        _editLabel.setEnabled(false);
    }

    /**
     * Gathers the shared selection and the checked operation positions, then hands them to
     * createFilters for validation.
     */
    private void creatFilters()
    {
        List<String> numbers = SpcUtil.getCurrentSelectedNumbers();
        long labelId = SpcUtil.getCurrentSelectedLabelId();
        SparseBooleanArray options = _optionList.getCheckedItemPositions();
        createFilters(_currentFilterTemplate, numbers, labelId, options);
    }

    /**
     * This is the continuation used by the duplicate-check chain. It first applies the wrapped
     * action to the number currently set on the shared filter and contact, and only then advances.
     * That order matters, because checkDuplicate overwrites both objects with the next number.
     */
    class CheckDuplicateAction implements DialogAction
    {
        private Filter _filter;
        private SpcContact _contact;
        private List<String> _numbers;
        private DialogAction _action;
        private int _position;

        CheckDuplicateAction(List<String> numbers, Filter filter,
                SpcContact contact, int position, DialogAction action)
        {
            _filter = filter;
            _contact = contact;
            _numbers = numbers;
            _action = action;
            _position = position;
        }

        public void doAction()
        {
            // parent do its job
            _action.doAction();
            // start check next number
            checkDuplicate(_numbers, _filter, _contact, _position, _action);
        }
    }

    /**
     * The position argument is the index of the number last handled; callers pass -1 so index 0
     * comes first. Example with ["A","B"]: -1 becomes 0, so A is handled and its action calls back
     * with 0. That becomes 1, so B is handled and calls back with 1. That becomes 2, which equals
     * size, so the activity finishes.
     */
    public void checkDuplicate(List<String> numbers, Filter filter,
            SpcContact contact, int position, DialogAction action)
    {
        position++;

        // Finishing happens only once the last number has been handled, without a toast on this
        // path.
        if (position == numbers.size()) // finish block numbers
        {
            // here, success
            finish();
        } else
        {
            String number = numbers.get(position);
            // The same Filter and SpcContact instances are reused and mutated for each number, so
            // the action must consume them before the next step.
            filter.setResourceId(number);
            contact.setPhoneNumber(number);

            CheckDuplicateAction action1 = new CheckDuplicateAction(numbers,
                    filter, contact, position, action);
            // Declining the overwrite skips this number, but the chain still goes on to the next
            // one with the same action.
            final int current = position;
            // This is the decline branch: it continues the chain from the current index without
            // running the action.
            DialogAction action2 = new DialogAction() {

                        public void doAction()
                        {
                            checkDuplicate(numbers, filter, contact, current, action);
                        }

                    };

            // Only numbers already present in filters prompt the user. Any other number is added
            // immediately, and the chain continues synchronously.
            if (SpcUtil.isInFilters(number) == true)
            {
                DialogHelper.showConfirmDialog(this, _overrideMessage + "("
                        + number + ")", action1, action2);
            } else
            {
                action1.doAction();
            }
        }
    }

    /**
     * Shown when an unknown-source filter already exists; only confirmation replaces it, toasts
     * and finishes, and cancelling leaves the activity open.
     */
    public void confirmAddUnkownFilter(final Filter filter,
            final SpcContact contact)
    {
        DialogAction action = new DialogAction() {

            public void doAction()
            {
                FilterManager.INSTANSE.setUnkownSource(filter);
                ToastUtil.alertShort(FilterCreater.this,
                        R.string.filter_created);
                finish();
            }

        };

        String message = getString(R.string.overwrite_existing_filter)
                + "(Unknown)";
        DialogHelper.showConfirmDialog(this, message, action);
    }

    /**
     * Adds the filter and the contact for whichever number checkDuplicate last set on them.
     */
    class NumberBasedAction implements DialogAction
    {
        private Filter _filter;
        private SpcContact _contact;

        NumberBasedAction(Filter filter, SpcContact contact)
        {
            _filter = filter;
            _contact = contact;
        }

        public void doAction()
        {
            FilterManager.INSTANSE.addNumberBasedFilter(_filter);
            SpcContactManager.INSTANSE.addNumber(_contact);
        }
    }

    /**
     * The filter is generated with an empty resource id that checkDuplicate fills in per number.
     * Contacts get the user-blocked status, and labelId comes from the id fixed in step2.
     */
    private void addFilterBlockSomeone(List<String> numbers, long labelId,
            boolean isBlockCall, boolean isBlockSMS, boolean isClearSystemLog)
    {
        if (numbers.size() == 0)
        {
            ToastUtil.alertShort(this, R.string.alert_input_number);
        } else
        {
            Filter filter = FilterManager.INSTANSE.generateBlockSomeoneFilter(
                    "", labelId, isBlockCall, isBlockSMS, isClearSystemLog);
            SpcContact contact = new SpcContact(
                    SpcUtil.getCurrentSelectedName(), "",
                    SpcContact.CONTACT_STATUS_USER_BLOCKED, 0);
            NumberBasedAction action = new NumberBasedAction(filter, contact);
            checkDuplicate(numbers, filter, contact, -1, action);
        }
    }

    private void addFilterBlockUnknownSource(long labelID, boolean isBlockCall,
            boolean isBlockSMS, boolean isClearSystemlog)
    {
        // -1 means no label, although step2 always stores 2 for this template.
        if (labelID == -1)
        {
            ToastUtil.alertShort(this, R.string.alert_input_label);
        } else
        {
            Filter filter = FilterManager.INSTANSE
                    .generateBlockUnknownSourceFilter(labelID, isBlockCall,
                            isBlockSMS, isClearSystemlog);

            // There is a single unknown-source filter slot, so an existing one must be confirmed
            // before it is replaced.
            if (FilterManager.INSTANSE.getUnkownSource() != null)
            {
                confirmAddUnkownFilter(filter, null);
            } else
            {
                FilterManager.INSTANSE.setUnkownSource(filter);
                ToastUtil.alertShort(this, R.string.filter_created);
                finish();
            }
        }
    }

    /**
     * Same flow as addFilterBlockSomeone, but it requires a chosen label and marks contacts as
     * user-customized. Missing numbers are reported before a missing label.
     */
    private void addFilterMoveSomeone(List<String> numbers, long labelId,
            boolean isMoveCall, boolean isMoveSMS, boolean isClearSystemLog)
    {

        if (numbers.size() == 0)
        {
            ToastUtil.alertShort(this, R.string.alert_input_number);
        } else if (labelId == -1)
        {
            ToastUtil.alertShort(this, R.string.alert_input_label);
        } else
        {
            Filter filter = FilterManager.INSTANSE.generateMoveSomeoneFilter(
                    "", labelId, isMoveCall, isMoveSMS, isClearSystemLog);
            SpcContact contact = new SpcContact(
                    SpcUtil.getCurrentSelectedName(), "",
                    SpcContact.CONTACT_STATUS_USER_CUSTOMIZED, 0);
            NumberBasedAction action = new NumberBasedAction(filter, contact);
            checkDuplicate(numbers, filter, contact, -1, action);
        }
    }

    private void addFilterMoveUnkownSource(long labelID, boolean isMoveCall,
            boolean isMoveSMS, boolean isClearSystemLog)
    {
        if (labelID == -1)
        {
            ToastUtil.alertShort(this, R.string.alert_input_label);
        } else
        {
            Filter filter = FilterManager.INSTANSE
                    .generateMoveUnkownSourceFilter(labelID, isMoveCall,
                            isMoveSMS, isClearSystemLog);

            // Same single-slot rule as addFilterBlockUnknownSource; when the slot is free the
            // filter is set directly and the activity finishes.
            if (FilterManager.INSTANSE.getUnkownSource() != null)
            {
                confirmAddUnkownFilter(filter, null);
            } else
            {
                FilterManager.INSTANSE.setUnkownSource(filter);
                finish();
            }
        }
    }

    private void createFilters(int filterType, List<String> numbers,
            long labelId, SparseBooleanArray options)
    {
        // get operations: 0 - call, 1 - sms, 2 - clear system log
        boolean isCall = options.get(0);
        boolean isSMS = options.get(1);
        boolean isClearSystemLog = options.get(2);

        // At least one operation must be checked; otherwise a toast is shown and no filter is
        // made.
        if (!isCall && !isSMS && !isClearSystemLog)
        {
            ToastUtil.alertShort(this, R.string.alert_choose_options);
        } else
        {
            // A template value matching none of the four cases creates nothing.
            switch (filterType)
            {
            case FilterTemplateManager.BLOCK_SMS_CALL_FROM_SOMEONE:
                addFilterBlockSomeone(numbers, labelId, isCall, isSMS,
                        isClearSystemLog);
                break;
            case FilterTemplateManager.BLOCK_SMS_CALL_FROM_UNKNOWN_SOURCE:
                addFilterBlockUnknownSource(labelId, isCall, isSMS,
                        isClearSystemLog);
                break;
            case FilterTemplateManager.MOVE_SMS_CALL_WITH_SOMEONE_TO_A_LABEL:
                addFilterMoveSomeone(numbers, labelId, isCall, isSMS,
                        isClearSystemLog);
                break;
            case FilterTemplateManager.MOVE_SMS_CALL_WITH_UNKNOWN_SOURCE_TO_A_LABEL:
                addFilterMoveUnkownSource(labelId, isCall, isSMS,
                        isClearSystemLog);
                break;
            }
        }
    }

    private void initViewFlipper()
    {
        _vf = (ViewFlipper) findViewById(R.id.details);
        _vf.setInAnimation(_slideIn);
        _vf.setOutAnimation(_slideOut);
    }

    /**
     * Multiple choice lets any combination of the three operations be checked; createFilters reads
     * them back by position.
     */
    private void initOptionsListView()
    {
        _optionList = (ListView) findViewById(R.id.operation_check_list);
        _optionList.setAdapter(new ArrayAdapter<String>(this,
                R.layout.simple_list_item_multiple_choice,
                getOperationCheckList()));
        _optionList.setItemsCanFocus(false);
        _optionList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    /**
     * Entry order fixes the meaning of the positions createFilters reads: 0 is call, 1 is SMS and
     * 2 is clearing the system log. Only the wording of 0 and 1 changes between block and move
     * templates.
     */
    private String[] getOperationCheckList()
    {
        String[] operationCheckList = new String[3];

        if (_currentFilterTemplate == FilterTemplateManager.BLOCK_SMS_CALL_FROM_SOMEONE
                || _currentFilterTemplate == FilterTemplateManager.BLOCK_SMS_CALL_FROM_UNKNOWN_SOURCE)
        {
            operationCheckList[0] = getString(R.string.operation_block_call);
            operationCheckList[1] = getString(R.string.operation_block_sms);
        } else
        {
            operationCheckList[0] = getString(R.string.operation_move_call);
            operationCheckList[1] = getString(R.string.operation_move_sms);
        }
        operationCheckList[2] = getString(R.string.operation_clear_system_log);

        return operationCheckList;
    }

    /**
     * Sets the prompt texts and hides the small hints and descriptions, which resetEditNumber and
     * resetEditLabel reveal once a selection exists.
     */
    private void initStep2()
    {
        _number = (TextView) findViewById(R.id.number);
        _label = (TextView) findViewById(R.id.label);
        _numberClickHere = (ImageView) findViewById(R.id.edit_number_click_here);
        _numberClickHereSmall = (ImageView) findViewById(R.id.edit_number_click_here_small);
        _numberClickHereSmall.setVisibility(View.GONE);
        _labelClickHere = (ImageView) findViewById(R.id.edit_label_click_here);
        _labelClickHereSmall = (ImageView) findViewById(R.id.edit_label_click_here_small);
        _labelClickHereSmall.setVisibility(View.GONE);

        _number.setText(R.string.click_to_set_number);
        _label.setText(R.string.click_to_set_label);

        _editNumber = findViewById(R.id.edit_number);
        _editLabel = findViewById(R.id.edit_label);
        _editNumberDescription = (TextView) findViewById(R.id.edit_number_description);
        _editLabelDescription = (TextView) findViewById(R.id.edit_label_description);
        _editNumberDescription.setVisibility(View.GONE);
        _editLabelDescription.setVisibility(View.GONE);
        _editNumber.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                importNumber();
            }
        });
        _editLabel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                selectLabel();
            }
        });
    }

    private void importNumber()
    {
        // Passes the action extra "filter"; the numbers picked there are read back from SpcUtil in
        // onResume.
        Intent i = new Intent(this, ImportNumber.class);
        i.putExtra("action", "filter");
        startActivity(i);
    }

    private void selectLabel()
    {
        // The chosen label is read back through SpcUtil.getCurrentSelectedLabelId in onResume.
        Intent i = new Intent(this, SelectLabel.class);
        startActivity(i);
    }
}

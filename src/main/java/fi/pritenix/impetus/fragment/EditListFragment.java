/*
 * Shows the current plan's flattened element list for full editing: a tap edits a row, a long
 * press opens a context menu, and dragging reorders rows or re-parents them. A drop resolves both
 * rows into dragFrom and dragTo. A drop onto a container opens a drag menu, and that choice is
 * applied later in onContextItemSelected using the stored fields; other drops are applied at once
 * as a sibling move. The openDragMenu flag tells onCreateContextMenu which menu to inflate. Each
 * change saves the plan and calls refresh, and deletions show an undo bar whose onUndo restores
 * the element.
 */
package fi.pritenix.impetus.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.activity.TutorialActivity;
import fi.pritenix.impetus.adapter.TimerElementAdapter;
import fi.pritenix.impetus.common.UndoBarController;
import fi.pritenix.impetus.dnd.DragListener;
import fi.pritenix.impetus.dnd.DragNDropListView;
import fi.pritenix.impetus.dnd.DropListener;
import fi.pritenix.impetus.element.TimerElement;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.container.TimerContainer;

/**
 * Drag and drop capable list view for creating/editing timers and
 * loops. Most of the contextual menu actions are here.
 */
public class EditListFragment extends AbstractEditFragment implements UndoBarController.UndoListener, AdapterView.OnItemClickListener {

    /**
     * Source and target of the most recent drop. They stay set after the drop so that a later drag
     * menu choice in onContextItemSelected can still act on them.
     */
    TimerElement dragFrom = null;
    TimerElement dragTo = null;
    /**
     * Whether the pending drop makes dragFrom a child of dragTo (true) or a sibling (false). It is
     * set by the drop itself or by the move and child menu items.
     */
    private boolean dragToChildren = false;
    /**
     * True only while showDragContextMenu opens the menu, so onCreateContextMenu inflates the drag
     * menu instead of the edit menu.
     */
    boolean openDragMenu = false;
    private boolean openAddMenu = false;
    @BindView(R.id.editList) ListView listView;
    /**
     * Kept from the last menu built, so a selected item that carries no menu info can still find
     * its row.
     */
    private AdapterView.AdapterContextMenuInfo lastMenuInfo = null;
    private View addView = null;
    private View v;
    private UndoBarController undoController;

    /**
     * Listens for drop action and opens contextual menu for parenting
     * (add sibling, add child, cancel) after drop
     */
    private DropListener dropListener = new DropListener() {

        @Override
        public void onDrop(int from, int to) {
            // Positions are adapter indexes. Both are turned into elements first, so the elements
            // survive until a menu choice arrives.
            dragFrom = (TimerElement) getListAdapter().getItem(from);
            dragTo = (TimerElement) getListAdapter().getItem(to);
            // A drop on the same row, or where dragTo.isSomeParent(dragFrom) is true, is ignored
            // without any change.
            if (from != to) {
                if (!dragTo.isSomeParent(dragFrom)) {
                    // A container target needs a choice between sibling and child, so the drop
                    // waits for the drag menu; a plain element target is moved as a sibling
                    // straight away.
                    if (dragTo instanceof TimerContainer) showDragContextMenu();
                    else {
                        dragToChildren = false;
                        ((DropListener) getListAdapter()).onDrop(dragFrom, dragTo, dragToChildren);
                        getListView().invalidateViews();
                        refresh();
                    }
                }
            }
        }

        private void showDragContextMenu() {
            // The flag must be set before showContextMenu, which builds the menu through
            // onCreateContextMenu. It is cleared afterwards so later long presses get the edit
            // menu.
            openDragMenu = true;
            getListView().showContextMenu();
            openDragMenu = false;
        }

        // Passes an element-level drop straight to the adapter, which must implement DropListener.
        // Unlike the position-based variant, it does no refresh.
        @Override
        public void onDrop(TimerElement from, TimerElement to, boolean child) {
            ((DropListener) getListAdapter()).onDrop(from, to, child);

        }

    };
    /**
     * Listens for drag start and changes background colour to indicate
     * where the item is being dragged
     */
    private DragListener dragListener = new DragListener() {

        // Opaque black in ARGB, painted on the row while it is dragged.
        int backgroundColor = 0xff000000;
        int defaultBackgroundColor;
        Drawable defaultDrawable;


        @Override
        public void onDrag(int x, int y, ListView listView) {
        }

        @Override
        public void onStartDrag(View itemView) {
            // The row's drawable and colour are saved so onStopDrag can put them back. The
            // drawable is removed first so the flat colour shows.
            defaultDrawable = itemView.getBackground();
            itemView.setBackgroundDrawable(null);
            defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
            itemView.setBackgroundColor(backgroundColor);
        }

        @Override
        public void onStopDrag(View itemView) {
            // If the row view is null when the drag ends, nothing is restored.
            if (itemView != null) {
                itemView.setBackgroundColor(defaultBackgroundColor);
                itemView.setBackgroundDrawable(defaultDrawable);
                itemView.invalidate();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // undoController is only created in onCreateView, so this needs the view to have been
        // built. It stores the undo bar state in the same bundle.
        undoController.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState){
        v = inflate.inflate(R.layout.edit, container, false);
        ButterKnife.bind(this, v);
        // The adapter wraps the plan's flat list and also gets display metrics read from the
        // default display.
        Plan p = controller.getCurrentPlan();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        listView.setEmptyView(v.findViewById(R.id.empty));
        listView.setAdapter(new TimerElementAdapter(getActivity(), controller, R.layout.edit_row, p.getFlatList(), metrics));
        undoController = new UndoBarController(v.findViewById(R.id.undobar), this);
        // Restores a pending undo bar from the saved bundle, which is null on a fresh start.
        undoController.onRestoreInstanceState(savedInstanceState);
        getListView().setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Drag and drop listeners are attached only when the layout's list is a DragNDropListView.
        // A plain ListView still gets taps and context menus.
        initListView();
        registerForContextMenu(getListView());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        lastMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        MenuInflater inflater = getActivity().getMenuInflater();
        // Drag menu: the loop group shows only when dragFrom.getDepth() plus dragTo.getLevel() is
        // under 3. For example, depth 1 onto level 1 gives 2 and shows it, while depth 2 onto
        // level 1 gives 3 and hides it.
        if (openDragMenu) {
            inflater.inflate(R.menu.drag_menu, menu);
            menu.setGroupVisible(R.id.loop_group, (dragFrom.getDepth() + dragTo.getLevel()) < 3);
        } else if (openAddMenu) {
            TimerElement tec = (TimerElement) getListAdapter().getItem(lastMenuInfo.position);
            inflater.inflate(R.menu.add_menu, menu);
            menu.setGroupVisible(R.id.loop_group, tec.getLevel() < 2);
        } else {
            inflater.inflate(R.menu.edit_menu, menu);
            TimerElement tec = (TimerElement) getListAdapter().getItem(lastMenuInfo.position);
            menu.setGroupVisible(R.id.loop_group, tec instanceof Loop);
            menu.findItem(R.id.add).getSubMenu().setGroupVisible(R.id.add_loop_group, tec.getLevel() < 2);
        }
    }

    private void initListView() {
        ListView v = getListView();
        if ( v instanceof DragNDropListView ) {
            ((DragNDropListView)v).setDropListener(dropListener);
            ((DragNDropListView)v).setDragListener(dragListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the total on every resume instead of keeping the last value shown.
        totalTime.setTime(controller.getCurrentPlan().getTotalTimeLeft(true));
        // Show tutorial on first run
        if ( ImpetusApplication.seenTutorial == false ) {
            // The tutorial opens on each resume for as long as ImpetusApplication.seenTutorial
            // stays false.
            Intent tutorialIntent = new Intent(getActivity(), TutorialActivity.class);
            startActivity(tutorialIntent);
        }


    }

    protected ListView getListView() {
        return listView;
    }

    protected ListAdapter getListAdapter() {
        return listView.getAdapter();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Any menu action first hides a pending undo bar, so an undo offer lasts only until the
        // next context action.
        undoController.hideUndoBar();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info == null) {
            info = lastMenuInfo; // fall back to the menu info of the last opened menu
        }
        // Example: with 5 rows and a menu opened on row 4, one deletion leaves 4 rows, so position
        // 4 is no longer below getCount() and becomes NO_SEL.
        int pos = NO_SEL;
        if (info != null) pos = info.position;
        // pos stays NO_SEL when there is no menu info or the row is gone.
        if (pos >= getListAdapter().getCount()) pos = NO_SEL; // position no longer in the list
        switch (item.getItemId()) {
            case R.id.add : {
                // does nothing, only needed to enable submenu
                return false;
            }
            case R.id.add_steptimer: {
                // Add items hand the selected position and its element to the shared editors. The
                // toolbar add methods below call the same editors with no row.
                editStepTimer(true, pos, getListAdapter().getItem(pos));
                return true;
            }
            case R.id.add_basictimer: {
                editBasicTimer(true, pos, getListAdapter().getItem(pos));
                return true;
            }
            case R.id.add_loop: {
                editLoop(true, pos, getListAdapter().getItem(pos));
                return true;
            }
            case R.id.edit: {
                editElement(pos);
                return true;
            }
            case R.id.move: {
                // Move and child only choose the drop mode and then break, so the stored drop is
                // applied after the switch.
                dragToChildren = false;
                break;
            }
            case R.id.child: {
                dragToChildren = true;
                break;
            }
            case R.id.delete: {
                TimerElement te = (TimerElement) getListAdapter().getItem(pos);
                // The deletion is saved at once, and the undo bar offers onUndo as the way to
                // restore it.
                te.delete();
                controller.savePlan();
                getListView().invalidateViews();
                refresh();
                undoController.showUndoBar(false, getString(R.string.str_element_deleted), null);
                return true;
            }
            case R.id.clone: {
                TimerElement tec = (TimerElement) getListAdapter().getItem(pos);
                // The clone is appended to the same parent as the original before the plan is
                // saved.
                TimerElement clone = tec.makeClone();
                tec.getParent().addChild(clone);
                getListView().invalidateViews();
                controller.savePlan();
                refresh();
                return true;
            }
            // Cancel items skip the drop step and leave dragFrom and dragTo as they were.
            case R.id.cancel:
            case R.id.cancelAction:
            case R.id.cancelAdd: {
                return true;
            }

            // Unlisted item ids also reach the drop step below, just as move and child do.
            default:
                break;
        }
        // Applies the pending drop with the mode chosen above. When the adapter is not a
        // DropListener, only the refresh runs.
        if (getListAdapter() instanceof DropListener) {
            ((DropListener) getListAdapter()).onDrop(dragFrom, dragTo, dragToChildren);
            getListView().invalidateViews();
        }
        refresh();
        return true;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        // A tap edits the tapped row; long presses go to the context menu instead.
        editElement(position);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_edit, menu);
        addView = menu.findItem(R.id.menu_add).getActionView();
    }

    @Override
    public void addBasicTimer() {
        // NO_SEL and null mean there is no reference row. The same holds for addStepTimer and addLoop.
        editBasicTimer(true, NO_SEL, null);
    }

    @Override
    public void addStepTimer() {
        editStepTimer(true, NO_SEL, null);
    }

    @Override
    public void addLoop() {
        editLoop(true, NO_SEL, null);
    }

    @Override
    public boolean isSimple() {
        // Marks this as the full editor, as opposed to the simple list.
        return false;
    }

    @Override
    public void refresh() {
        // The total is updated first; then the adapter is told its flat list changed and the rows
        // are redrawn.
        totalTime.setTime(controller.getCurrentPlan().getTotalTimeLeft(true));
        ((TimerElementAdapter) getListAdapter()).notifyDataSetChanged();
        getListView().invalidateViews();

    }

    @Override
    public void onUndo(Parcelable token) {
        // trust that last is the one we want
        controller.getCurrentPlan().undoDeleteChild();
        // The restore is saved and the list redrawn before the confirmation message is shown.
        controller.savePlan();
        getListView().invalidateViews();
        refresh();
        Crouton.makeText(getActivity(), R.string.str_element_restored, Style.CONFIRM).show();
    }



}

/*
 * Builds a list where each row shows a phase name from a KemuBean with a grid of its grades below
 * it, and turns taps on either into calls on the IDoXueke set through setCallBak. Every bind gives
 * the row grid a new ClassifyGridAdapter: the row at mPositon highlights the grade at
 * mSecondPositon, and other rows highlight none. Both click listeners share oldTextView as the
 * single highlighted tag across all rows and grids. Tapping a new tag restores the old one's
 * colours first, and tapping the same tag again clears it and sends a cancel callback. setCallBak
 * must be called before any tap, since the listeners call xuekeBack directly.
 */
package com.lanrator.mswk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrator.mswk.R;
import com.lanrator.mswk.inface.IDoXueke;
import com.lanrator.mswk.mode.GradesBean;
import com.lanrator.mswk.mode.KemuBean;
import com.lanrator.mswk.mode.SubjectsBean;
import com.lanrator.mswk.view.UnScrollGridView;

import java.util.ArrayList;
import java.util.HashSet;

public class ClassifyAdapter extends BaseAdapter {
    /**
     * Row whose grid shows mSecondPositon as chosen, or -1 for none; any phase-name tap resets it
     * to -1, so rebinds after that carry no preset grade highlight.
     */
    int mPositon = -1;
    int mSecondPositon = -1;
    int mOldPositin = -1;
    /**
     * The tag currently drawn as selected, either a phase name or a grade cell, or null when
     * nothing is selected; it is shared across rows so only one tag is highlighted at a time.
     */
    TextView oldTextView = null;
    /**
     * True after a grade tap and false after a phase-name tap; a tag losing its highlight is
     * recoloured grey (133,133,133) when true and black when false.
     */
    boolean isAgainChile = false;
    boolean isInit = true;
    Context context;
    ArrayList<KemuBean> phases;
    IDoXueke xuekeBack;

    public ClassifyAdapter(Context context, ArrayList<KemuBean> phases) {
        this.context = context;
        this.phases = phases;

    }

    public void setCallBak(IDoXueke xuekeBack) {
        this.xuekeBack = xuekeBack;
    }



    @Override
    public int getCount() {
        // A null phase list gives an empty list instead of an exception.
        return phases == null ? 0 : phases.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Viewholder viewHolder = null;
        if (convertView == null) {
            viewHolder = new Viewholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.classify_item, null);
            viewHolder.classify_item_nametxt = (TextView) convertView.findViewById(R.id.classify_item_nametxt);
            viewHolder.classify_item_gridview = (UnScrollGridView) convertView.findViewById(R.id.classify_item_gridview);
            // A transparent selector keeps the grid from drawing its own press highlight over the
            // tag backgrounds set in the click listener.
            viewHolder.classify_item_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // 用四个字的宽度作为网格列宽
            final TextView textview=new TextView(context);
            textview.setTextSize(13);
            textview.setText("无职职职");
            // 536870911 is 2^29-1, so its top two MeasureSpec mode bits are 00 (UNSPECIFIED) and
            // the sample text measures at its natural single-line width. The height is AT_MOST
            // with size 0.
            textview.measure(536870911, View.MeasureSpec.AT_MOST);
            int px=textview.getMeasuredWidth();
            // Every cell is as wide as that sample text at 13sp, whatever the actual grade names
            // are.
            viewHolder.classify_item_gridview.setColumnWidth(px);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Viewholder) convertView.getTag();
        }
        // 年级
        viewHolder.classify_item_nametxt.setText(phases.get(position).getName());
        // The phase id rides on the view tag and is read back with a String cast in the name click
        // listener, so getId must yield a String.
        viewHolder.classify_item_nametxt.setTag(phases.get(position).getId());

        // A new grid adapter on every bind makes sure a recycled row never keeps the previous
        // row's grades or highlight.
        if (mPositon == position) {
            ClassifyGridAdapter gridAdapter = new ClassifyGridAdapter(context,mSecondPositon, phases.get(position).getGrades());
            viewHolder.classify_item_gridview.setAdapter(gridAdapter);
        } else {
            ClassifyGridAdapter gridAdapter = new ClassifyGridAdapter(
                    context, -1, phases.get(position).getGrades());
            viewHolder.classify_item_gridview.setAdapter(gridAdapter);
        }

        viewHolder.classify_item_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View clickedView, int snewPostion, long id) {
                // The cast requires the root of classify_grid_item to be a TextView, because the
                // grid passes the inflated cell view itself.
                TextView    newTextview = ((TextView) clickedView);
                // Second tap on the highlighted grade: restore its look, send the cancel callback
                // and leave nothing selected.
                if (oldTextView==newTextview) {
                    newTextview.setBackgroundColor(Color.WHITE);
                    if (!isAgainChile) {
                        oldTextView.setTextColor(Color.BLACK);
                    }else{
                        oldTextView.setTextColor(Color.rgb(133, 133, 133));
                    }

                    xuekeBack.callBackCancel();
                    oldTextView=null;
                    isAgainChile=true;
                } else {
                    if (oldTextView==null&&oldTextView==clickedView) {
                    }else{
                        // A previous highlight, possibly a phase name in another row, is restored
                        // before the new cell is marked.
                        if(oldTextView!=null){
                            oldTextView.setBackgroundColor(Color.WHITE);
                            if (!isAgainChile) {
                                oldTextView.setTextColor(Color.BLACK);
                            }else{
                                oldTextView.setTextColor(Color.rgb(133, 133, 133));
                            }
                        }
                        newTextview.setBackgroundResource(R.drawable.biaoqian_nor);
                        newTextview.setTextColor(Color.WHITE);
                        oldTextView=(TextView)clickedView;
                        //取出二级科目 回到fragment
                        ArrayList<String> mList = new ArrayList<String>();
                        // snewPostion indexes the grades of the phase captured as position when
                        // this row was bound.
                        ArrayList<SubjectsBean> subjects=phases.get(position).getGrades().get(snewPostion).getSubjects();
                        for (int i = 0; i < subjects.size(); i++) {
                            mList.add(subjects.get(i).getName());

                        }
                        // Sends the cell, the subject names, the grade id, the subject beans and
                        // the grade name; a grade with subjects A then B gives mList [A, B] in
                        // that order.
                        xuekeBack.callBack(oldTextView, mList, phases.get(position).getGrades().get(snewPostion).getId(),subjects,phases.get(position).getGrades().get(snewPostion).getName());
                        isAgainChile=true;
                    }
                }
            }
        });

     // While isInit is true, each bind resets the name background to white, so a recycled view
     // drops any drawable a click set on it.
     if (isInit) {
         viewHolder.classify_item_nametxt.setBackgroundColor(Color.WHITE);
     }

        viewHolder.classify_item_nametxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView yTv=(TextView)v;
                String yId=(String)yTv.getTag();
                ArrayList<String> mList = new ArrayList<String>();

                // Gathers the distinct subject names across all grades of this phase through the
                // HashSet, so the list order follows hash order, not grade order; null grades send
                // an empty list.
                ArrayList<GradesBean> grades = phases.get(position).getGrades();

                if (grades != null) {
                    HashSet<String> mHash = new HashSet<String>();
                    for (int i = 0; i < grades.size(); i++) {
                        ArrayList<SubjectsBean> subjects = grades.get(i).getSubjects();
                        for (int j = 0; j < subjects.size(); j++) {
                            mHash.add(subjects.get(j).getName());
                        }
                    }
                    mList.addAll(mHash);
                }

                // A first tap, or a tap on a different name, moves the highlight here; a tap on
                // the highlighted name clears it.
                if (oldTextView == null || oldTextView != yTv  ) {
                    if (oldTextView != null) {
                        if (isAgainChile) {
                            oldTextView.setTextColor(Color.rgb(133, 133, 133));
                        } else {
                            oldTextView.setTextColor(Color.BLACK);
                        }
                        oldTextView.setBackgroundColor(Color.WHITE);
                    }

                    xuekeBack.callBackNianji(yTv, mList,yId);

                    yTv.setBackgroundResource(R.drawable.biaoqian_nor);

                    oldTextView = yTv;

                } else if (oldTextView == yTv) {
                    if (oldTextView == yTv) {
                        yTv.setBackgroundColor(Color.WHITE);
                        if (isAgainChile) {
                            oldTextView.setTextColor(Color.rgb(133, 133, 133));
                        } else {
                            oldTextView.setTextColor(Color.BLACK);
                        }
                        oldTextView = null;
                        xuekeBack.callBackCancelNianji(yTv, yId);
                    }
                }
                // Every name tap drops the preset grid highlight and marks the last action as a
                // phase tap, so the next deselect recolours black.
                mPositon = -1;
                isAgainChile = false;
            }
        });
        return convertView;
    }

    /**
     * Subview lookups kept as the row's tag so recycled rows skip findViewById.
     */
    static class Viewholder {
        TextView classify_item_nametxt;
        UnScrollGridView classify_item_gridview;
    }
}

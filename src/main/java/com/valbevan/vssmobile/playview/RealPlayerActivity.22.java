package com.valbevan.vssmobile.playview;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.view.IndexViewPager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {

    private IndexViewPager viewPager;
    private Logic logic;
    private int selectedWindow = 0;

    //-------------------------------------------------------------------------------------------------------------
    //---action
    //-------------------------------------------------------------------------------------------------------------
    private class SwitchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View switchView) {
            // Only switch while the pager is not scrolling
            if (viewPager != null && !viewPager.getScrollingState()) {
                switchLayout(switchView);
                Logger.i("jhk_20180305", "可以切换");
            } else {
                Logger.i("jhk_20180305", "不可以切换");
            }
        }
    }

    private class PageCallback implements IndexViewPager.OnScrollStateListener {
        boolean dragging = false;
        boolean settling = false;
        String lock = new String();
    }

    int mode;
    HashMap<String, String> stringMapP;

    private class DoubleTapTouchListener implements View.OnTouchListener {
        long lastTapTime = 0;
        private Lock lock = new ReentrantLock();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Boolean bol = false;
            int ylYl = v.getId();
            // stringMapP is keyed by the view id as a decimal string; -1 means the view has no
            // entry, and the value is used only in the log.
            int index = HandlerUtils.parseInt(stringMapP.get("" + ylYl), -1);

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    Logger.i("jhk_20170718", "内 ACTION_DOWN " + index);
                    mode = 0;
                    // A second tap on the same view within 350 ms counts as a double tap
                    if (System.currentTimeMillis() - lastTapTime < 350) {
                        // lastTouchedViewId is shared by all views, so a tap on another view in
                        // between starts a new pair.
                        if (v.getId() == lastTouchedViewId) {
                            mode = 3;
                            // Only the second tap of a pair is consumed; other events return
                            // false.
                            bol = true;
                            Logger.i("jhk_20170718", "内  ACTION_DOWN 双击状态");
                        }
                    }
                    lastTapTime = System.currentTimeMillis();
                    lastTouchedViewId = v.getId();
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    Logger.i("jhk_20170811", "内  ACTION_POINTER_DOWN 双击状态 = " + event.getPointerCount());
                    // A second finger cancels a pending double tap, so a pinch after one tap is
                    // not handled as a double click.
                    mode = 0;
                    break;

                case MotionEvent.ACTION_UP:
                    Logger.i("jhk_20170630", "内 ACTION_UP ");
                    // The double click is handled on release, and only when the touched view maps
                    // to the selected window.
                    if (mode == 3) {
                        Logger.i("jhk_20170630", "内 双击 ");
                        lock.lock();
                        String isPlay = v.getId() + "";
                        if (stringMapP.containsKey(isPlay)) {
                            int indP = HandlerUtils.objectToInt(stringMapP.get(isPlay), -1);
                            if (indP == selectedWindow) {
                                handleWindowDoubleClick(selectedWindow);
                            }
                        }
                        lock.unlock();
                        break;
                    }
                    Logger.i("jhk_20170718", "内 单机 ");

                    break;

            }
            return bol;
        }
    }

    int lastTouchedViewId;

    /**
     * Shows one on/off row per alarm output and sends all of them as one bit mask to
     * logic.setAlarmOut.
     */
    private class AlarmOutAdapter extends BaseAdapter {
        private List<Map<String, Object>> items;
        private int alarmOutIndex;

        public AlarmOutAdapter(List<Map<String, Object>> items, int index) {
            this.items = items;
            this.alarmOutIndex = index;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // The listener is reattached on every call because recycled rows change position; the
            // click must toggle the output for the row now shown.
            final HashMap<String, Object> map = (HashMap<String, Object>) items.get(position);
            AlarmOutViewHolder holder = null;

            if (view == null) {
                // The new row's holder is stored in its tag so recycled rows skip the findViewById
                // lookups.
                view = getLayoutInflater().inflate(R.layout.layout_realplay_alarmout_item, null);
                holder = new AlarmOutViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.event_setting_item_name);
                holder.switchView = (ImageView) view.findViewById(R.id.event_setting_item_switch);
                view.setTag(holder);
            } else {
                holder = (AlarmOutViewHolder) view.getTag();

            }

            holder.nameView.setText(map.get("name").toString());
            // A missing or non-Boolean "type" entry throws here.
            boolean type = (Boolean) map.get("type");
            if (type) {
                holder.switchView.setImageResource(R.drawable.switch_on);
            } else {
                holder.switchView.setImageResource(R.drawable.switch_off);
            }

            holder.switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Build a bit string of all outputs, toggling the clicked one
                    String value = "";
                    for (int i = 0; i < items.size(); i++) {
                        HashMap<String, Object> map = (HashMap<String, Object>) items.get(i);
                        Boolean type1 = (Boolean) map.get("type");
                        if (i == position) {
                            if (type1) {
                                value = value + "0";
                                // The list is updated before sending, so notifyDataSetChanged
                                // redraws the rows with the new state.
                                map.put("type", false);
                            } else {
                                value = value + "1";
                                map.put("type", true);
                            }
                        } else {
                            if (type1) {
                                value = value + "1";
                            } else {
                                value = value + "0";
                            }
                        }
                    }

                    StringBuffer sb = new StringBuffer(value);
                    //java自带的反转函数
                    value = sb.reverse().toString();
                    String str = new String(value);
                    // An empty list yields "" and throws NumberFormatException; more than 31
                    // outputs do not fit an int and also throw.
                    int result = Integer.parseInt(str, 2);
                    logic.setAlarmOut(alarmOutIndex, result);
                    notifyDataSetChanged();
                }
            });

            return view;
        }

        class AlarmOutViewHolder {
            private TextView nameView;
            private ImageView switchView;
        }
    }
}

/*
 * Shows a panel of seven beauty-level buttons and a hide button, and reports taps to a
 * BeautyLevelListener. One shared click handler maps each button id to an index from 0 to 6 and
 * stores it in selectedLevel. It then marks the matching child of the level container selected and
 * calls onLevelSelected. The host can push a level or a background in through the setters at any
 * time; values set before the view is created are stored and applied in onViewCreated.
 */
package com.renvozo.beautyplusme.camera.beauty;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.commsource.utils.ClickUtil;
import com.renvozo.plusme.R;

public class BeautyLevelFragment extends Fragment {

    public static final String TAG = BeautyLevelFragment.class.getName();

    /**
     * Zero-based level index. It is kept even while no view exists, and onViewCreated shows it
     * through updateSelection once the container has been found.
     */
    private int selectedLevel = 0;
    /**
     * Background resource is held here so that a value set before the view exists is still applied
     * in onViewCreated.
     */
    private int backgroundColor = R.color.white;
    private BeautyLevelListener listener;
    private LinearLayout levelContainer;


    /**
     * Selection is by child position: level 2 marks only the third child of ll_beauty_level as
     * selected. A level outside 0 to childCount-1 leaves every child unselected. Before
     * onViewCreated the container is null and nothing happens.
     */
    private void updateSelection() {
        if (levelContainer != null) {
            for (int i = 0; i < levelContainer.getChildCount(); i++) {
                View v = levelContainer.getChildAt(i);
                v.setSelected(selectedLevel==i);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(backgroundColor);
        levelContainer = (LinearLayout) view.findViewById(R.id.ll_beauty_level);
        updateSelection();
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks flagged by the 500 ms fast-click check are dropped entirely, with no
                // state change and no callback. Otherwise the listener is told the level even when
                // the same button is pressed again.
                if (!ClickUtil.isFastClick(500L)){
                    switch (v.getId()){
                        case R.id.rb_beauty_level_one:
                            selectedLevel =0;
                            break;
                        case R.id.rb_beauty_level_two:
                            selectedLevel =1;
                            break;
                        case R.id.rb_beauty_level_three:
                            selectedLevel =2;
                            break;
                        case R.id.rb_beauty_level_four:
                            selectedLevel =3;
                            break;
                        case R.id.rb_beauty_level_five:
                            selectedLevel =4;
                            break;
                        case R.id.rb_beauty_level_six:
                            selectedLevel =5;
                            break;
                        case R.id.rb_beauty_level_seven:
                            selectedLevel =6;
                            break;
                    }
                    updateSelection();
                    if (listener != null ){
                        listener.onLevelSelected(selectedLevel);
                    }
                }
            }
        };

        view.findViewById(R.id.rb_beauty_level_one).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.rb_beauty_level_two).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.rb_beauty_level_three).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.rb_beauty_level_four).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.rb_beauty_level_five).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.rb_beauty_level_six).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.rb_beauty_level_seven).setOnClickListener(buttonClickListener);

        view.findViewById(R.id.iv_hide_beauty_level).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHideClicked();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.beauty_level_fragment, container, false);
    }

    public interface BeautyLevelListener {
        void onLevelSelected(int level);
        void onHideClicked();
    }

    /**
     * Can be called before the view exists, in which case the value is only stored and shown
     * later; this path does not notify the listener.
     */
    public void setSelectedLevel(int selectedLevel) {
        this.selectedLevel = selectedLevel;
        this.updateSelection();
    }

    public void setListener(BeautyLevelListener listener) {
        this.listener = listener;
    }

    public void setBackgroundRes(int res) {
        this.backgroundColor = res;
        View v = getView();
        if (v != null){
            v.setBackgroundResource(res);
        }
    }
}

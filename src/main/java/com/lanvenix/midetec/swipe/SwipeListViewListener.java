package com.lanvenix.midetec.swipe;

/**
 *  滑动删除 列表视图侦听器
 */
public interface SwipeListViewListener {

    /**
     * 开始打开
     * @param position
     * @param action
     * @param right
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * 开始关闭
     * @param position
     * @param right
     */
    void onStartClose(int position, boolean right);

    /**
     * 关闭
     * @param position
     * @param fromRight
     */
    void onClosed(int position, boolean fromRight);

    /**
     * 打开
     * @param position
     * @param toRight
     */
    void onOpened(int position, boolean toRight);

    /**
     * 名单改变时
     * 在openedRight中添加/删除(同样在关闭时)
     */
    void onListChanged();

    /**
     * 在移动swipelistview
     * @param position
     * @param x
     */
    void onMove(int position, float x);

    /**
     * 得到初始化SwipeMode。在此基础上当前SwipeMode在所选项的持续时间。
     *
     * @param position
     * @return
     */
    int onChangeSwipeMode(int position);

    /**
     * 当布局中至少有一项checked被调用;
     */
    void onChoiceStarted();

    /**
     * 选择允许移动后选择模式和所有选定的项目结束备份;
     * 总是称之为最后一个项目再打
     */
    void onChoiceEnded();

    /**
     * 调用当第一个列表项对话框抬头可见;
     */
    void onFirstListItem();

    /**
     * 调用当最后的项目可见的对话框底部;
     */
    void onLastListItem();

    /**
     * 当视图被点击了；
     */
    void onClickFrontView(int position);

    /**
     * 当隐藏视图被点击了；
     * @param position
     */
    void onClickBackView(int position);

    /**
     * 列表所选的项委任;
     * @param reverseSortedPositions 指定减少排列的位置
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * 选择更改;
     */
    void onChoiceChanged(int position, boolean selected);

}

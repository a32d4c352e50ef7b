/*
 * UI-thread runnable that writes a total and a maximum board into the task's TextViews as styled
 * text, ignoring any exception.
 */
package host.workbuddy.app.pvc.twa;

class LimitUpUpdater implements Runnable {
    final LimitUpTask task;
    final int total;
    final int maxBoard;

    LimitUpUpdater(LimitUpTask task, int total, int maxBoard) {
        this.task = task;
        this.total = total;
        this.maxBoard = maxBoard;
    }

    @Override
    public void run() {
        try {
            // Each text is prefix, number and suffix, with the number given to styledText along
            // with the color argument.
            task.totalView.setText(task.activity.styledText("今日 ", String.valueOf(total), " 家", 0xFFE5372B));
            task.maxBoardView.setText(task.activity.styledText("最高 ", String.valueOf(maxBoard), " 板", 0xFFE5372B));
        } catch (Throwable ignore) {}
    }
}

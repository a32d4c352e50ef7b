/*
 * UI-thread runnable that applies a UserInfoTask result to the ShellActivity's views and stored
 * login data. A non-empty name means logged in: name, badge and points are saved and shown and a
 * points dialog opens. An empty name after a parsed reply clears login data. Otherwise the saved
 * profile is shown unchanged.
 */
package host.workbuddy.app.pvc.twa;

class UserInfoUpdater implements Runnable {
    final UserInfoTask task;
    final String name;
    final String badge;
    final int points;
    final int gained;
    final int bonus;
    final int streak;
    final boolean parsed;

    UserInfoUpdater(UserInfoTask task, String name, String badge, int points, int gained, int bonus, int streak, boolean parsed) {
        this.task = task;
        this.name = name;
        this.badge = badge;
        this.points = points;
        this.gained = gained;
        this.bonus = bonus;
        this.streak = streak;
        this.parsed = parsed;
    }

    @Override
    public void run() {
        // Without the name view there is nothing to update.
        if (task.activity.userNameView == null) return;
        // The task captured the counter when created; a different current value means a newer
        // refresh has started and this result is outdated.
        if (task.refresh != task.activity.refreshCounter) return;

        if (!name.isEmpty()) {
            task.activity.saveName(name);
            task.activity.userNameView.setText("用户" + name);
            task.activity.saveBadge(badge);
            task.activity.updateBadge(name, badge);
            // Negative points mean the server sent none, so the stored value is shown instead.
            if (points >= 0) {
                task.activity.savePoints(points);
                task.activity.setPointsVisible(true);
            } else {
                task.activity.pointsView.setText("积分：" + task.activity.getPoints());
                task.activity.setPointsVisible(true);
            }
            if (task.activity.loginTitleView != null) task.activity.loginTitleView.setText("退出登录");
            if (task.activity.loginSubView != null) task.activity.loginSubView.setText("退出后可换其他账号登录");
            // Uses server points when valid, else stored ones; e.g. points -1 with 120 stored
            // passes 120.
            task.activity.showPointsDialog(gained, bonus, points >= 0 ? points : task.activity.getPoints(), streak);
        } else if (parsed) {
            task.activity.clearLoginData();
            task.activity.userNameView.setText("未登录");
            task.activity.setHintText("登录已失效，请重新登录");
            if (task.activity.loginTitleView != null) task.activity.loginTitleView.setText("账号登录 / 注册");
            if (task.activity.loginSubView != null) task.activity.loginSubView.setText("用手机号登录后可看完整数据");
        } else {
            String saved = task.activity.getUserName();
            task.activity.userNameView.setText(saved.length() > 0 ? "用户" + saved : "已登录");
            task.activity.updateBadge(saved, task.activity.getBadge());
            if (task.activity.loginTitleView != null) task.activity.loginTitleView.setText("退出登录");
            if (task.activity.loginSubView != null) task.activity.loginSubView.setText("退出后可换其他账号登录");
        }
    }
}

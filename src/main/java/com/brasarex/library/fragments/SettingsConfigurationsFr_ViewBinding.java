/*
 * Binds the settings fragment's layout to its view fields and click handlers. The constructor
 * looks up each required view by resource id in the source view, casts it to the field's type and
 * stores it on the target. For seven row layouts it also keeps the raw view in a private field and
 * installs a debounced click listener that calls the matching target method. unbind reverses this
 * once: it nulls every target field, then removes the seven listeners, and any later call throws.
 */
package com.brasarex.library.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasarex.library.R;

public class SettingsConfigurationsFr_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null here is what marks the binding as already
   * cleared.
   */
  private SettingsConfigurationsFr target;

  /**
   * Each of these seven fields holds a clickable row so unbind can still reach it to remove its
   * listener after the target's own fields are nulled.
   */
  private View viewShowNotificationsLayout;

  private View viewShowActionBarLogoLayout;

  private View viewShowResetAndFilterButtonLayout;

  private View viewProductsListDefaultLayout;

  private View viewProductsOrderByDefaultLayout;

  private View viewClientsDefaultViewLayout;

  private View viewTasksDefaultViewLayout;

  /**
   * Fails fast: each findRequired or castView call throws IllegalStateException, with the quoted
   * description in its message, if the id is absent or the view has the wrong type. target is
   * final so the anonymous listeners can capture it.
   */
  public SettingsConfigurationsFr_ViewBinding(final SettingsConfigurationsFr target, View source) {
    this.target = target;

    // Scratch variable, reused for each of the seven clickable layouts in turn.
    View view;
    target.showNotificationsTextView = Utils.findRequiredViewAsType(source, R.id.showNotificationsTextView, "field 'showNotificationsTextView'", TextView.class);
    target.showNotificationsImageView = Utils.findRequiredViewAsType(source, R.id.showNotificationsImageView, "field 'showNotificationsImageView'", ImageView.class);
    // The view is fetched and cast in two steps because the uncast View is also needed for the
    // private field and the listener. The description names both the field and the method, so a
    // failure points at both.
    view = Utils.findRequiredView(source, R.id.showNotificationsLayout, "field 'showNotificationsLayout' and method 'clickOnShowNotifications'");
    target.showNotificationsLayout = Utils.castView(view, R.id.showNotificationsLayout, "field 'showNotificationsLayout'", ViewGroup.class);
    viewShowNotificationsLayout = view;
    // The debouncing listener drops clicks that arrive while an earlier click is still being
    // handled, so a quick double tap calls clickOnShowNotifications once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Calls the target captured by the constructor, not this.target, so it keeps working until
        // unbind detaches this listener.
        target.clickOnShowNotifications();
      }
    });
    target.showActionBarLogoTextView = Utils.findRequiredViewAsType(source, R.id.showActionBarLogoTextView, "field 'showActionBarLogoTextView'", TextView.class);
    target.showActionBarLogoImageView = Utils.findRequiredViewAsType(source, R.id.showActionBarLogoImageView, "field 'showActionBarLogoImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.showActionBarLogoLayout, "field 'showActionBarLogoLayout' and method 'clickOnShowActionBarLogo'");
    target.showActionBarLogoLayout = Utils.castView(view, R.id.showActionBarLogoLayout, "field 'showActionBarLogoLayout'", ViewGroup.class);
    viewShowActionBarLogoLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickOnShowActionBarLogo();
      }
    });
    // Here the layout is bound before its text and image views; the order does not matter because
    // each lookup is independent.
    view = Utils.findRequiredView(source, R.id.showResetAndFilterButtonLayout, "field 'showResetAndFilterButtonLayout' and method 'clickOnShowResetAndFilterButton'");
    target.showResetAndFilterButtonLayout = Utils.castView(view, R.id.showResetAndFilterButtonLayout, "field 'showResetAndFilterButtonLayout'", ViewGroup.class);
    viewShowResetAndFilterButtonLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickOnShowResetAndFilterButton();
      }
    });
    target.showResetAndFilterButtonTextView = Utils.findRequiredViewAsType(source, R.id.showResetAndFilterButtonTextView, "field 'showResetAndFilterButtonTextView'", TextView.class);
    target.showResetAndFilterButtonValue = Utils.findRequiredViewAsType(source, R.id.showResetAndFilterButtonValue, "field 'showResetAndFilterButtonValue'", TextView.class);
    target.showResetAndFilterButtonImageView = Utils.findRequiredViewAsType(source, R.id.showResetAndFilterButtonImageView, "field 'showResetAndFilterButtonImageView'", ImageView.class);
    // The section container and title views are bound for display only; no listener is attached to
    // them.
    target.productConfigsLayout = Utils.findRequiredViewAsType(source, R.id.productConfigsLayout, "field 'productConfigsLayout'", ViewGroup.class);
    target.productConfigsTitle = Utils.findRequiredViewAsType(source, R.id.productConfigsTitle, "field 'productConfigsTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.productsListDefaultLayout, "field 'productsListDefaultLayout' and method 'clickOnProductsListDefault'");
    target.productsListDefaultLayout = Utils.castView(view, R.id.productsListDefaultLayout, "field 'productsListDefaultLayout'", ViewGroup.class);
    viewProductsListDefaultLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickOnProductsListDefault();
      }
    });
    target.productsListDefaultTextView = Utils.findRequiredViewAsType(source, R.id.productsListDefaultTextView, "field 'productsListDefaultTextView'", TextView.class);
    target.productsListDefaultValue = Utils.findRequiredViewAsType(source, R.id.productsListDefaultValue, "field 'productsListDefaultValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.productsOrderByDefaultLayout, "field 'productsOrderByDefaultLayout' and method 'clickOnProductsOrderByDefault'");
    target.productsOrderByDefaultLayout = Utils.castView(view, R.id.productsOrderByDefaultLayout, "field 'productsOrderByDefaultLayout'", ViewGroup.class);
    viewProductsOrderByDefaultLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickOnProductsOrderByDefault();
      }
    });
    target.productsOrderByDefaultTextView = Utils.findRequiredViewAsType(source, R.id.productsOrderByDefaultTextView, "field 'productsOrderByDefaultTextView'", TextView.class);
    target.productsOrderByDefaultValue = Utils.findRequiredViewAsType(source, R.id.productsOrderByDefaultValue, "field 'productsOrderByDefaultValue'", TextView.class);
    target.clientConfigsLayout = Utils.findRequiredViewAsType(source, R.id.clientConfigsLayout, "field 'clientConfigsLayout'", ViewGroup.class);
    target.clientConfigsTitle = Utils.findRequiredViewAsType(source, R.id.clientConfigsTitle, "field 'clientConfigsTitle'", TextView.class);
    // Same pattern as the other rows: a failure here names both clientsDefaultViewLayout and
    // clickOnClientsDefaultView.
    view = Utils.findRequiredView(source, R.id.clientsDefaultViewLayout, "field 'clientsDefaultViewLayout' and method 'clickOnClientsDefaultView'");
    target.clientsDefaultViewLayout = Utils.castView(view, R.id.clientsDefaultViewLayout, "field 'clientsDefaultViewLayout'", ViewGroup.class);
    viewClientsDefaultViewLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickOnClientsDefaultView();
      }
    });
    target.clientsDefaultViewTextView = Utils.findRequiredViewAsType(source, R.id.clientsDefaultViewTextView, "field 'clientsDefaultViewTextView'", TextView.class);
    target.clientsDefaultViewValue = Utils.findRequiredViewAsType(source, R.id.clientsDefaultViewValue, "field 'clientsDefaultViewValue'", TextView.class);
    target.taskConfigsLayout = Utils.findRequiredViewAsType(source, R.id.taskConfigsLayout, "field 'taskConfigsLayout'", ViewGroup.class);
    target.taskConfigsTitle = Utils.findRequiredViewAsType(source, R.id.taskConfigsTitle, "field 'taskConfigsTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tasksDefaultViewLayout, "field 'tasksDefaultViewLayout' and method 'clickOnTasksDefaultView'");
    target.tasksDefaultViewLayout = Utils.castView(view, R.id.tasksDefaultViewLayout, "field 'tasksDefaultViewLayout'", ViewGroup.class);
    viewTasksDefaultViewLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickOnTasksDefaultView();
      }
    });
    target.tasksDefaultViewTextView = Utils.findRequiredViewAsType(source, R.id.tasksDefaultViewTextView, "field 'tasksDefaultViewTextView'", TextView.class);
    target.tasksDefaultViewValue = Utils.findRequiredViewAsType(source, R.id.tasksDefaultViewValue, "field 'tasksDefaultViewValue'", TextView.class);
  }

  /**
   * Copies target into a local, checks it, then nulls this.target before clearing anything. A
   * second call therefore sees null and throws instead of running again.
   */
  @Override
  public void unbind() {
    SettingsConfigurationsFr target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears all 28 view fields that the constructor set, so the fragment keeps no references into
    // the view hierarchy it was bound to.
    target.showNotificationsTextView = null;
    target.showNotificationsImageView = null;
    target.showNotificationsLayout = null;
    target.showActionBarLogoTextView = null;
    target.showActionBarLogoImageView = null;
    target.showActionBarLogoLayout = null;
    target.showResetAndFilterButtonLayout = null;
    target.showResetAndFilterButtonTextView = null;
    target.showResetAndFilterButtonValue = null;
    target.showResetAndFilterButtonImageView = null;
    target.productConfigsLayout = null;
    target.productConfigsTitle = null;
    target.productsListDefaultLayout = null;
    target.productsListDefaultTextView = null;
    target.productsListDefaultValue = null;
    target.productsOrderByDefaultLayout = null;
    target.productsOrderByDefaultTextView = null;
    target.productsOrderByDefaultValue = null;
    target.clientConfigsLayout = null;
    target.clientConfigsTitle = null;
    target.clientsDefaultViewLayout = null;
    target.clientsDefaultViewTextView = null;
    target.clientsDefaultViewValue = null;
    target.taskConfigsLayout = null;
    target.taskConfigsTitle = null;
    target.tasksDefaultViewLayout = null;
    target.tasksDefaultViewTextView = null;
    target.tasksDefaultViewValue = null;

    // The listeners are removed from the kept row views because each one captures target. Each
    // private reference is then dropped.
    viewShowNotificationsLayout.setOnClickListener(null);
    viewShowNotificationsLayout = null;
    viewShowActionBarLogoLayout.setOnClickListener(null);
    viewShowActionBarLogoLayout = null;
    viewShowResetAndFilterButtonLayout.setOnClickListener(null);
    viewShowResetAndFilterButtonLayout = null;
    viewProductsListDefaultLayout.setOnClickListener(null);
    viewProductsListDefaultLayout = null;
    viewProductsOrderByDefaultLayout.setOnClickListener(null);
    viewProductsOrderByDefaultLayout = null;
    viewClientsDefaultViewLayout.setOnClickListener(null);
    viewClientsDefaultViewLayout = null;
    viewTasksDefaultViewLayout.setOnClickListener(null);
    viewTasksDefaultViewLayout = null;
  }
}

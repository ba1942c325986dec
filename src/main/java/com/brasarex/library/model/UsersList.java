/*
 * Holds a named list of users with single selection; the list's name serves as the label when no
 * real user is selected.
 */
package com.brasarex.library.model;

import java.util.ArrayList;
import java.util.List;

public class UsersList extends BrasaRexObject {

    private String name;
    private List<User> users;

    public UsersList(String name) {
        this.name = name;
        this.users = new ArrayList<>();
    }

    public UsersList() {
        this("");
    }

    /**
     * Returns the first selected user, or a new User when none is selected, so it never returns
     * null.
     */
    public User getSelectedUser() {
        for (User user : users) {
            if (user.isSelected()) return user;
        }
        return new User();
    }

    /**
     * A selected user with id 0 is passed over, so the list name is returned when only that entry
     * is selected or nothing is.
     */
    public String getSelectedUserName() {
        for (User user : users) {
            if (user.isSelected() && user.getUserId() != 0) return user.getName();
        }
        return name;
    }

    /**
     * Selects only users whose id equals the given user's id and clears the rest; an id that
     * matches nobody clears every selection.
     */
    public void setSelectedItem(User selectedUser) {
        for (User user : users) user.setSelected(user.getUserId() == selectedUser.getUserId());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}

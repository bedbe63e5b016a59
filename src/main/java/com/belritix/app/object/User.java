/*
 * Holds one user's profile as six strings: full name, email, created, id, url and role. The
 * setters accept any value.
 */
package com.belritix.app.object;

public final class User {
    private String fullname;
    private String email;
    private String created;
    private String id;
    private String url;
    private String role;

    /**
     * All six fields start as empty strings, so the getters return "" rather than null before any
     * setter runs.
     */
    public User() {
        id = "";
        fullname = "";
        email = "";
        created = "";
        url = "";
        role = "";
    }

    /**
     * Same as the no-argument constructor, except that id is stored exactly as passed, including
     * null.
     */
    public User(String id) {
        fullname = "";
        email = "";
        created = "";
        url = "";
        role = "";
        this.id = id;
    }

    public final String getCreated() {
        return created;
    }

    public final String getEmail() {
        return email;
    }

    public final String getFullname() {
        return fullname;
    }

    public final String getId() {
        return id;
    }

    public final String getRole() {
        return role;
    }

    public final String getUrl() {
        return url;
    }

    public final void setCreated(String created) {
        this.created = created;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setRole(String role) {
        this.role = role;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}

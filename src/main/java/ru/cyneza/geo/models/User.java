/*
 * Persistent account with a unique login, password, session id, roles and an owned Person profile.
 * A Person is created with each new User and saved or removed along with it through the cascade.
 * getPerson substitutes Person.NULL when the field is null. The display-name methods fall back
 * from the person's name to a masked email or to the id.
 */
package ru.cyneza.geo.models;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.Index;
import org.hibernate.validator.constraints.Length;
import org.springframework.util.StringUtils;

@Entity
@Table(name = "users")
public class User extends TemporalEntityBean {

    private static final long serialVersionUID = 1L;

    /**
     * Unique and indexed; the Length constraint allows 2 to 255 characters and reports the
     * validation.user.login.legnth message key.
     */
    @Column(unique = true)
    @Index(name = "user_login_idx")
    @Length(min = 2, max = 255, message = "validation.user.login.legnth")
    private String login;

    private String password;

    @Index(name = "jsessionid_idx")
    private String jsessionid;

    @ManyToMany
    @Immutable
    @JoinTable(name = "users_role")
    private List<Role> roles = new ArrayList<>();

    @OneToMany(mappedBy = "user")
    private List<UserRole> userRoles = new ArrayList<>();

    /**
     * Each user references exactly one Person through a non-null, unique join column, and cascade
     * ALL applies saves and deletes of the user to that person.
     */
    @OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @JoinColumn(nullable = false, unique = true)
    private Person person = new Person();

    private String provider;

    private boolean locked;

    public void setLogin(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Rejects null users and users without an id, that is, not yet saved, with an
     * IllegalArgumentException that carries no message.
     */
    public static void checkUser(User currentUser) {
        if (currentUser == null || currentUser.getId() == null) {
            throw new IllegalArgumentException();
        }
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public Person getPerson() {
        if (person == null) {
            return Person.NULL;
        }
        return person;
    }

    @Override
    public String toString() {
        return String.format("User: %s", login);
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    /**
     * Joins each role's description with a comma and a space; an empty role list gives an empty
     * string.
     */
    public String getRolesDesription() {
        return StringUtils.collectionToDelimitedString(CollectionUtils.collect(roles, new Transformer() {
            @Override
            public Object transform(Object o) {
                return ((Role) o).getDescription();
            }
        }), ", ");
    }

    /**
     * Reads the person field directly, so a null person or one with no first and last name falls
     * back to the login.
     */
    public String getDisplayName() {

        if (person != null && (person.getFirstName() != null || person.getLastName() != null)) {
            return person.getFio();
        }

        return login;
    }

    /**
     * Tries three sources in order: the full name, the masked email, and finally "id" followed by
     * the id.
     */
    public String getPageDisplayName() {

        if (person != null && (person.getFirstName() != null || person.getLastName() != null)) {
            String fio = person.getFio();
            if(!org.apache.commons.lang.StringUtils.isBlank(fio)) {
                // A 35-character name becomes its first 30 characters plus "...", 33 characters in
                // all.
                if(fio.length() > 30) {
                    fio = fio.substring(0, 30) + "...";
                }
                return fio;
            }
        }

        if (person != null && person.getPersonContact() != null && person.getPersonContact().getEmail() != null && !person.getPersonContact().getEmail().trim().equals("")) {
            return cenzuredEmail(person.getPersonContact().getEmail().trim());
        }

        return "id" + getId();
    }

    /**
     * Drops the last 30% of the part before the first @, rounded down, and appends ***. A
     * 10-character local part keeps 7 characters, while one of 3 characters keeps all of them,
     * since 0.9 truncates to 0. The domain is kept only when the text splits into exactly two
     * parts.
     */
    private String cenzuredEmail(String email) {
        String[] emailParts = email.split("@");
        String emailLogin = emailParts[0];

        int countDropRight = (int)(emailLogin.length() * 0.3);
        emailLogin = emailLogin.substring(0, emailLogin.length() - countDropRight) + "***";

        if(emailParts.length == 2) {
            return emailLogin + "@" + emailParts[1];
        } else {
            return emailLogin;
        }
    }

    public void setJsessionid(String jsessionid) {
        this.jsessionid = jsessionid;
    }

    public String getJsessionid() {
        return jsessionid;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public List<UserRole> getUserRoles() {
        return userRoles;
    }

    public void setUserRoles(List<UserRole> userRoles) {
        this.userRoles = userRoles;
    }
}

/*
 * Persists an application user account through JPA, storing login, name, surname, email and
 * password in whatever form AESUtil.encrypt returns and turning them back through AESUtil.decrypt
 * in the matching getters. Besides profile data it links the user to smart-access user groups, one
 * admin group, stored selections and an access level. It also holds the failed-login state that
 * isAccessLocked reads, and isAccessLocked can clear that state through UsersController once an
 * admin's lock time has passed, so calling it may change data. getAsJsonObjectNode turns the
 * entity into a Jackson tree.
 */
package com.selvevio.applicationLogic.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.applicationLogic.AESUtil;
import com.selvevio.applicationLogic.controller.UserAccessLevelsController;
import com.selvevio.applicationLogic.controller.UsersAccessConfigController;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.accessLevel.UserAccessLevel;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartAccess.SmartAdminGroup;
import com.selvevio.smartOffice.model.smartAccess.SmartUserGroup;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.joda.time.Interval;

/**
 * The named queries compare login and password with the stored column values, which the setters
 * write in encrypted form whenever encryption returns non-null, so a match depends on passing
 * values in that same stored form.
 */
@Entity
@Table(name = "Users", schema = "APP")
@NamedQueries({@NamedQuery(name = "Users.findAll", query = "SELECT e FROM Users e"), @NamedQuery(name = "Users.findByRights", query = "SELECT e FROM Users e WHERE e.rights = :rights"), @NamedQuery(name = "Users.findByLogin", query = "SELECT e FROM Users e WHERE e.login = :login"), @NamedQuery(name = "Users.findByLoginAndPassword", query = "SELECT e FROM Users e WHERE e.login = :login AND e.password = :password"), @NamedQuery(name = "Users.findById", query = "SELECT e FROM Users e WHERE e.id = :id")})
public class Users 
{

    // Filled by the database identity column when the entity is persisted, so it is null for a new
    // user; getAsJsonObjectNode relies on that to return an empty node.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Integer id;
    
    // Inverse side of the many-to-many relation, since SmartUserGroup.userMembers owns the join,
    // so changes made only to this list are not written to the database.
    @ManyToMany(mappedBy = "userMembers")
    private List<SmartUserGroup> userGroups = new LinkedList<>();
    
    // Each user points to at most one admin group, kept in the GROUP_SA_USERS join table rather
    // than in a column of Users.
    @ManyToOne
    @JoinTable(name="GROUP_SA_USERS",joinColumns={@JoinColumn(name="USER_ID" ,referencedColumnName="ID" )},inverseJoinColumns={@JoinColumn(name="GROUP_ID",referencedColumnName="ID")})
    private SmartAdminGroup smartAdminGroup;
    
    private String login;
    private String name;
    private String password;
    private String surname;
    private String email;
    
    @Column(nullable = true)
    private Integer rights;
    
    private Timestamp login_time = null;
    private Timestamp last_password_change_time = null;
    private boolean password_change_request = false;
    
    // Owned with full cascade and orphan removal: saving or deleting the user does the same to its
    // selections, and replacing or nulling this reference deletes the previous UserSelections row.
    @OneToOne(cascade =  CascadeType.ALL, orphanRemoval=true)
    @JoinColumn(name = "userSelectionsId")
    private UserSelections userSelections;
    
    private UserAccessLevel userAccessLevel;
    
    // object for 'tryout'/'failed-login-protection' mechanism
    private boolean accessLocked;
    private int failedLoginAttempts; // number of failed login attempts since the last successful login
    
    // time of the last failed login
    private Date lastFailedLoginAttempt;

    public Users() 
    {
        
    }

    
    public Integer getId() 
    {
        return id;
    }

    public void setId(Integer id) 
    {
        this.id = id;
    }

    // Returns the decrypted login, or the stored value unchanged when AESUtil.decrypt yields null;
    // the name, password, surname and email getters follow the same rule.
    public String getLogin() 
    {
        String l = AESUtil.decrypt(login);
        return (l==null) ? login : l;
    }

    // Stores the encrypted login, falling back to the given value when AESUtil.encrypt yields
    // null; the other encrypted setters use the same fallback.
    public void setLogin(String login) 
    {
        String l = AESUtil.encrypt(login);
        this.login = (l==null) ? login : l;
    }

    public String getName() 
    {
        String n = AESUtil.decrypt(name);
        return (n==null) ? name : n;
    }
    
    public void setName(String name) 
    {
        String n = AESUtil.encrypt(name);
        this.name = (n==null) ? name : n;
    }

    public String getPassword() 
    {
        String p = AESUtil.decrypt(password);
        return (p == null) ? password : p;
    }

    public void setPassword(String password) 
    {
        String p = AESUtil.encrypt(password);
        this.password = (p==null) ? password : p;
    }

    public String getSurname() 
    {        
        String s= AESUtil.decrypt(surname);
        return (s == null) ? surname : s;
    }

    public void setSurname(String surname) 
    {
        String s = AESUtil.encrypt(surname);
        this.surname = (s==null) ? surname : s;
    }

    public String getEmail() 
    {
        String e = AESUtil.decrypt(email);
        return (e==null) ? email : e;
    }

    public void setEmail(String email) 
    {
        String e = AESUtil.encrypt(email);
        this.email = (e==null) ? email : e;
    }

    public Integer getRights() 
    {
        return rights;
    }

    public void setRights(Integer rights) 
    {
        this.rights = rights;
    }

    public Timestamp getLogin_time() 
    {    
        return login_time;
    }

    public void setLogin_time(Timestamp login_time) 
    {
        this.login_time = login_time;
    }

    public Timestamp getLast_password_change_time() 
    {
        return last_password_change_time;
    }

    public void setLast_password_change_time(Timestamp last_password_change_time) 
    {
        this.last_password_change_time = last_password_change_time;
    }

    public boolean isPassword_change_request() 
    {
        return password_change_request;
    }

    public void setPass_change_request(boolean password_change_request) 
    {
        this.password_change_request = password_change_request;
    }

    @Override
    public String toString() 
    {
        return "" + name + " " + surname + "[" + login + "]";
    }

    public SmartAdminGroup getSmartAdminGroup() 
    {
        return smartAdminGroup;
    }

    public void setSmartAdminGroup(SmartAdminGroup smartAdminGroup) 
    {
        this.smartAdminGroup = smartAdminGroup;
    }

    public List<SmartUserGroup> getUserGroups() 
    {
        return userGroups;
    }

    public void setUserGroups(List<SmartUserGroup> userGroups) 
    {
        this.userGroups = userGroups;
    }

    public UserSelections getUserSelections() 
    {
        return userSelections;
    }

    public void setUserSelections(UserSelections userSelections) 
    {
        this.userSelections = userSelections;
    }
    
    // A user with a null id gives an empty object; otherwise the last failed attempt is written as
    // epoch milliseconds, the two timestamps as yyyy-MM-dd HH:mm:ss text in the JVM default time
    // zone, and the access level as a nested node.
    public ObjectNode getAsJsonObjectNode ()
    {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode sc = mapper.createObjectNode();
        
        try
        {
            if (id==null) return sc;
            
            sc.put("id", id);
            sc.put("name", name);
            sc.put("login", login);
            sc.put("surname", surname);
            sc.put("rights", rights);
            sc.put("email", email);
            sc.put("accessLocked", accessLocked);
            sc.put("failedLoginAttempts", failedLoginAttempts);
            
            if (lastFailedLoginAttempt!=null)
                sc.put("lastFailedLoginAttempt", lastFailedLoginAttempt.getTime());
            
            if (login_time!=null)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sc.put("login_time", sdf.format(login_time));
            }
            if (last_password_change_time!=null)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sc.put("last_password_change_time", sdf.format(last_password_change_time));
            }
            
            sc.put("password_change_request", password_change_request);
            if (userAccessLevel!=null) sc.set("userAccessLevel", userAccessLevel.getAsJsonObjectNode());
            
            return sc;
        } 
        catch (Exception e)
        {
            // Failures are only logged, so the caller gets the fields added before the exception
            // instead of an exception.
            NmpLogManager.getLogManager().debugLog(e);
            return sc;
        }
    }


    public UserAccessLevel getUserAccessLevel() 
    {
        return userAccessLevel;
    }

    public void setUserAccessLevel(UserAccessLevel userAccessLevel) 
    {
        this.userAccessLevel = userAccessLevel;
    }


    // A lock flag without a recorded failure time counts as unlocked. Only users whose access
    // level is an admin level unlock here, once more whole seconds than the configured admin lock
    // time have passed since the last failed attempt; other locked users stay locked while the
    // flag is set.
    public boolean isAccessLocked() 
    {
        if (accessLocked && lastFailedLoginAttempt!=null)
        {
            boolean isAdmin = getUserAccessLevel() != null && UserAccessLevelsController.getUserAccessLevelsController().isAdmin(getUserAccessLevel().getName());
            if (isAdmin)
            {
                // Example: a last failure 90.4 s ago with an admin lock time of 60 gives
                // intervalTime 90, which exceeds 60, so the attempts are cleared and false is
                // returned; at 60.9 s the truncated value 60 is not greater than 60 and the user
                // stays locked.
                Interval interval = new Interval(lastFailedLoginAttempt.getTime(), new Date().getTime());
                UsersAccessConfiguration config = UsersAccessConfigController.getUsersAccessConfigController().getAccessConfiguration();
                int intervalTime = (int)(interval.toDurationMillis() / 1000);

                if (intervalTime > config.getAdminsLockTime())
                {
                    // Lock time is over, unlock user
                    UsersController.clearFailedAttempts(this);
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    public void setAccessLocked(boolean accessLocked) 
    {
        this.accessLocked = accessLocked;
    }


    public Date getLastFailedLoginAttempt() 
    {
        return lastFailedLoginAttempt;
    }


    public void setLastFailedLoginAttempt(Date lastFailedLoginAttempt) 
    {
        this.lastFailedLoginAttempt = lastFailedLoginAttempt;
    }


    public int getFailedLoginAttempts() 
    {
        return failedLoginAttempts;
    }


    public void setFailedLoginAttempts(int failedLoginAttempts) 
    {
        this.failedLoginAttempts = failedLoginAttempts;
    }
}

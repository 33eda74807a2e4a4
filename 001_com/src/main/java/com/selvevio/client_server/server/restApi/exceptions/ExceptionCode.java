/*
 * Lists constants that each pair a prefixed code with a fixed English message text.
 * CustomException holds one of them beside its HTTP status and parameters, and the constant's
 * name() yields the code string itself.
 */
package com.selvevio.client_server.server.restApi.exceptions;

public enum ExceptionCode {

    /**
     * Some texts repeat under different constants, such as BC005 and BC007 or UM003 and UM005, so
     * code that must tell errors apart has to compare the constant rather than its message.
     */
    BC001("The name has to be unique within the scope of the node"),
    BC002("The name cannot be empty"),
    BC003("Node cannot be deleted"),
    BC004("At least one localized name must be set."),
    BC005("Node cannot be null"),
    BC006("Devices not found"),
    BC007("Node cannot be null"),
    BC008("Node must be instance of RoomNode"),
    BC009("Selected SmartDevice is already assigned."),
    BC010("Node must be instance of BuildingNode"),
    BC011("Input/Output Exception"),
    BC012("Uploaded folder doesn't contain index.html file"),
    BP001("Body cannot be empty"),
    BP002("Bad user id. User not found"),
    BP003("Bad user rights id! Only rights of SBM users are supported"),
    BP004("It is no possible to update admin groups by SO Admin. Only user groups can be updated by user with that rights"),
    BP005("SmartOfficeNodes cannot be empty"),
    BP006("Bad group id. Group not found"),
    BP007("Group id cannot be empty"),
    DD001("Bad instance of found node"),
    SE0001("SERVER EXCEPTION"),
    UAL001("Not correctly filled body data"),
    UAL002("Navigation item not found"),
    UAL003("Navigation item with that name is already exists"),
    UAL004("User has no rights to do that operation"),
    UM001("User with given login already exists"),
    UM002("User password cannot be empty"),
    UM003("User login cannot be empty"),
    UM004("Lack of privilege to add user"),
    UM005("User login cannot be empty"),
    UM006("User cannot remove himself"),
    UM007("Lack of privilege to remove user"),
    UM008("Super Admin cannot be removed"),
    UM009("Cannot find user with given login"),
    UM010("Cannot update user data"),
    UM011("Cannot unlock device list, the firmware update procedure is already started"),
    DM001("Wrong tree node data"),
    DM002("Super Admin cannot be removed"),
    DM003("Wrong device config data"),
    DM004("Cannot start device discovery"),
    DM005("Wrong csv file"),
    DM006("Cannot find tree node with given id"),
    DM007("Wrong device data"),
    DM008("Wrong ip range"),
    DM009("End IP is lower then start IP"),
    DM010("Device configuration failed"),
    DM011("Device is not supported"),
    FU001("info.txt882"),
    MD001("Device already exists");

    /**
     * Package-private and not final, so classes in this package can read or change it directly;
     * nothing here exposes it through an accessor.
     */
    String message;

    /**
     * Enum constructors are implicitly private; each constant above passes its text in here once,
     * when the enum class is initialized.
     */
    ExceptionCode(String message) {
        this.message = message;
    }

}

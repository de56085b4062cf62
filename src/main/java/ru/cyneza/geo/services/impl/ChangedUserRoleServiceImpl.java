/*
 * Records an audit row each time a role is added to or removed from a user in a branch.
 * addUserRole and deleteUserRole each run in a transaction and pass ADD or DEL to userRoleChanges.
 * userRoleChanges builds a ChangedUserRole with the current time, the current user as the acting
 * super user, the branch, the matching command row, the target user and the role, then saves it.
 * Both dependencies are injected into fields, not through the constructor.
 */
package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.lightstack.annotations.Transactional;

import java.util.Date;
import java.util.List;

import org.apache.tapestry5.ioc.annotations.Inject;

import ru.cyneza.geo.models.ChangedUserRole;
import ru.cyneza.geo.models.CommandsToChangeUserRoles;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.Role;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.services.ChangedUserRoleService;
import ru.cyneza.geo.services.UserService;
import ru.cyneza.geo.services.utils.EnumCommandsToChangeUserRoles;

public class ChangedUserRoleServiceImpl implements ChangedUserRoleService {
	private static final String COMMAND_PROPERTY = "name";
	private static final String RUNTIME_MSG = "Table 'commands_to_change_user_roles' no records";
	@Inject
	private UserService userServise;
	@Inject
	private DaoManager daoManager;

	private void userRoleChanges(EnumCommandsToChangeUserRoles enumCommands, User user, Role role, RSBranch branch) {
		ChangedUserRole changedUserRole = new ChangedUserRole();
		changedUserRole.setDate(new Date());
		changedUserRole.setSuperUser(userServise.getCurrentUser());
		changedUserRole.setBranch(branch);

		// The command row is found by its "name" column matching the enum's name; if several
		// match, the first one is used.
		List<CommandsToChangeUserRoles> commands = daoManager.getGenericDao().findAllByProperty(
				CommandsToChangeUserRoles.class, COMMAND_PROPERTY, enumCommands.getName());
		// If no command row exists, the exception is thrown before save, so no audit row is
		// written for that call.
		if (commands.isEmpty()) {
			throw new RuntimeException(RUNTIME_MSG);
		}
		changedUserRole.setCommand(commands.get(0));
		changedUserRole.setUser(user);
		changedUserRole.setRole(role);
		daoManager.getGenericDao().save(changedUserRole);
	}

	@Override
	@Transactional
	public void deleteUserRole(User user, Role role, RSBranch branch) {
		userRoleChanges(EnumCommandsToChangeUserRoles.DEL, user, role, branch);
	}

	@Override
	@Transactional
	public void addUserRole(User user, Role role, RSBranch branch) {
		userRoleChanges(EnumCommandsToChangeUserRoles.ADD, user, role, branch);
	}

}

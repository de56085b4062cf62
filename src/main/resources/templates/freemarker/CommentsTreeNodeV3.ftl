<#-- One comment of CommentsTreeV3: comment, its level in the tree and helper (the component). -->
<div class="comment" id="comment-${comment.id?c}" data-id="${comment.id?c}" data-level="${level?c}"<#if comment.parentId??> data-parent-id="${comment.parentId?c}"</#if>>
    <#if comment.user??>
    <a class="author" href="${helper.profileURL(comment.user)}"><img src="${helper.avatarURL(comment.user)}" alt=""/>${helper.usernameForComment(comment)?html}</a>
    <#else>
    <span class="author"><img src="${helper.noPhotoURL()}" alt=""/>${helper.usernameForComment(comment)?html}</span>
    </#if>
    <span class="date">${helper.fullDate(comment.createdAt)}</span>
    <#if comment.reason?has_content>
    <p class="rejected">${helper.getRejectedReason(comment)?html}</p>
    <#else>
    <p>${helper.format(comment.text?html)}</p>
    </#if>
    <a class="answer" href="#" data-comment-id="${comment.id?c}">Ответить</a>
    <a class="report" href="#" data-comment-id="${comment.id?c}">Пожаловаться</a>
</div>

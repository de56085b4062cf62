<p>Здравствуйте, ${login}!</p>
<p>На ваш комментарий</p>
<blockquote>${(lastComment.text)!""}</blockquote>
<p>ответил ${(response.user.login)!"гость"}:</p>
<blockquote>${(response.text)!""}</blockquote>

"""Stand-in for the policy pages that PrivacyStatementActivity and UserAgreementActivity load in their WebFragment
(www.policy-host.example/policy/ogc/privacy_policy.html, www.policy-site.example/policy/ogc/user_agreement.html,
each with ?lang=..&isTablet=..). It answers a plain placeholder page titled after the page asked for, naming the
language and tablet flag it was asked with, and records each request as 'policy_page'. No policy text is reproduced.
"""
import html

HOSTS = ['www.policy-host.example', 'www.policy-site.example']
PAGES = {'/policy/ogc/privacy_policy.html': 'Privacy Policy', '/policy/ogc/user_agreement.html': 'User Agreement'}


def handle(method, path, query, headers, body, server):
    title = PAGES.get(path)
    if method != 'GET' or title is None:
        return 404, 'text/plain', b'not found'
    lang, tablet = query.get('lang', [''])[0], query.get('isTablet', [''])[0]
    server.record('policy_page', {'page': path, 'lang': lang, 'isTablet': tablet})
    page = ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head><body><h1>%s</h1>'
            '<p>Stand-in page (language "%s", tablet %s).</p></body></html>') % (title, title, html.escape(lang), html.escape(tablet))
    return 200, 'text/html; charset=utf-8', page.encode()

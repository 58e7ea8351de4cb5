// Stand-in for a mail service: this email adapter sends nothing, it only logs each message
// (password reset links among them) to the server log, backend/server.log.

/** A Parse Server email adapter that writes each message to the log. */
module.exports = {
    sendMail({ to, subject, text }) {
        console.log(`[mail] to: ${to}\n[mail] subject: ${subject}\n${text}`);
        return Promise.resolve();
    },
};
